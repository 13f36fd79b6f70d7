package com.ibm.pvc.tools.web.project;

import com.ibm.pvc.tools.web.WebPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class ProjectUpdate {
	
	/**
	 * Adds the given project library to the end of the Java build path,
	 * creating an empty library first if it does not exist.
	 * @param project
	 * @param libName
	 */
	static public void addJavaBuildPathLib(IProject project, String libName)  {
		IJavaProject proj = JavaCore.create(project);
		IFile libFile = project.getFile(libName);
		
		// Make sure the lib exists, or create an empty library
		if (!libFile.exists()){
			// If creation fails, the error is logged and the entry is still added below.
			createEmptyLib(project, libName);	
		}

		try {
			IClasspathEntry[] existingEntries = proj.getRawClasspath();
			List<IClasspathEntry> updatedEntries = new ArrayList<IClasspathEntry>(existingEntries.length + 1);
			updatedEntries.addAll(Arrays.asList(existingEntries));
			
			// Remove any existing entry for the library first.
			IClasspathEntry libEntry = JavaCore.newLibraryEntry(libFile.getFullPath(), null, null);
			// Removing then re-adding moves an existing entry to the end. The extra
			// setRawClasspath runs only when an entry was actually removed.
			if (updatedEntries.remove(libEntry))
				proj.setRawClasspath(updatedEntries.toArray(new IClasspathEntry[]{}), proj.getOutputLocation(), null);
			
			// Finally add the library to the build path
			updatedEntries.add(libEntry);
			proj.setRawClasspath(updatedEntries.toArray(new IClasspathEntry[]{}), proj.getOutputLocation(), null);
			
		} catch (JavaModelException e) {
			String message = new StringBuffer("Unable to update Java Build Path for project: ").append(project.getName()).toString();
			WebPlugin.logError(message, e);			
		}
	}
	

	/**
	 * Create an empty jar with the given name in the project.
	 * @param project
	 * @param libName
	 */
	static public void createEmptyLib(IProject project, String libName) {
		IFile libFile = project.getFile(libName);
		ByteArrayOutputStream os = new ByteArrayOutputStream();	
		try {
			// The stream must be closed before its bytes are read, or the jar would be incomplete.
			JarOutputStream jarOS = new JarOutputStream(os, new Manifest());						
			jarOS.close();
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
			// With force false, this fails if the file already exists or is out of sync; any
			// failure is only logged.
			libFile.create(is, false, null);
		} catch (Exception e) {
			String s = new StringBuffer("Unable to create library ").append(libName).append(" for project: ").append(project.getName()).toString();
			WebPlugin.logError(s, e);
		}
				
	}

}
