package com.ibm.pvc.tools.web;

import com.ibm.etools.validate.ValidatorManager;
import com.ibm.etools.validate.internal.attribute.ConfigurationManager;
import com.ibm.etools.validate.internal.attribute.ProjectConfiguration;
import com.ibm.etools.validate.registry.ValidatorMetaData;
import com.ibm.itp.wt.nature.WebNatureRuntimeUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Utility for web projects.
 */
public class WebProjectUtility {
	
	private static final String MANIFEST_FILE = "META-INF/MANIFEST.MF";
	private static final String WEB_XML_FILE = "WEB-INF/web.xml";
	private static final String LIB_FOLDER = "WEB-INF/lib";
	
	
	/**
	 * Return the web content folder of a project. 
	 */	
	public static IContainer getWebContentFolder(IProject project) {
		// The web content folder is the web runtime's root publishable folder, not the project
		// root.
		IContainer container = WebNatureRuntimeUtilities.getRuntime(project).getRootPublishableFolder();
		return container;
	}
	
	
	/**
	 * Return the manifest file for a project.
	 * 
	 * @param iproject  The project to get the manifest file for.
	 * @return File     The manifest file in the web content folder.
	 */
	public static IFile getManifestFile(IProject iproject) {
		// This path is resolved under the web content folder. WebProjectUpdate creates its
		// manifest through iproject.getFile, relative to the project itself.
		return getWebContentFolder(iproject).getFile(new Path(MANIFEST_FILE));
	}


	/**
	 * Return the web.xml file for a project.
	 * 
	 * @param iproject  The project to get the web.xml file for.
	 * @return File     The web.xml file in the web content folder.
	 */	
	public static IFile getWebDescriptorFile(IProject iproject) {
		return getWebContentFolder(iproject).getFile(new Path(WEB_XML_FILE));
	}
	
	
	/**
	 * Return the context root for this project.
	 * 
	 * @param project  the project to return the context root.
	 * @return         the context root of the project.
	 */
	public static String getContextRoot(IProject project) {
		return WebNatureRuntimeUtilities.getRuntime(project).getContextRoot();
	}


	/**
	 * Return the project' WABified location.
	 * 
	 * @param iproject  The project to get the wab location for.
	 * @return IPath    The IPath for where this wab location is on disk.
	 */
	public static IPath getProjectWorkingLocation(IProject iproject) {
		// A per-project working location keyed by this plugin's identifier.
		return iproject.getWorkingLocation(WebPlugin.getUniqueIdentifiers());
	}


	/**
	 * Return the src folders associated with a project.
	 * 
	 * @param project  The project to return the src folders for.
	 * @return Folder  The source folders declared in the .classpath.
	 */
	public static IFolder[] getSourceFolders(IProject project) {
		// Get the java project, and get the raw classpath (.classpath).
		IJavaProject javaProject = JavaCore.create(project);
		IClasspathEntry[] classpathEntries = null;			
		try {
			classpathEntries =
				javaProject.getRawClasspath();
		} catch (JavaModelException e1) {
			// When the raw classpath cannot be read, an empty array is returned and no exception
			// is thrown.
			return new IFolder[] {};
		}
		
		// Loop through all of the classpath entries and determine which ones 
		// are source folders
		ArrayList sourceFolders = new ArrayList();
		for (int i=0; i<classpathEntries.length; i++) {
			IClasspathEntry entry = classpathEntries[i];
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && entry.getPath().segmentCount() > 1){
				// Source entry paths are workspace-relative, so they are resolved from the
				// workspace root. Folders that do not exist are left out.
				IFolder folder = WebPlugin.getWorkspace().getRoot().getFolder(entry.getPath());
				if (folder.exists())
					sourceFolders.add(folder);				
			}
		}
		
		return (IFolder[]) sourceFolders.toArray(new IFolder[sourceFolders.size()]);
	}

	/**
	 * Helper method which returns an IFile[] representing the files in
	 * WEB-INF/lib if they exist
	 * 
	 * @param project
	 * @return IFile[] array representing lib files
	 */
	public static IFile[] getLibFiles(IProject project){
		
		IContainer wc = WebProjectUtility.getWebContentFolder(project);
		IFolder libFolder = wc.getFolder(new Path(WebProjectUtility.LIB_FOLDER));
		
		// Collect the files if the folder exists.
		if (libFolder.exists()){
			try {
				IResource res[] = libFolder.members();
				ArrayList ifiles = new ArrayList();
				for (int i = 0; i < res.length; i++) {
					// Only direct file members are returned. Subfolders and their contents are
					// skipped.
					if (res[i].getType() == IResource.FILE){
						ifiles.add(res[i]);
					}
				}
				// A CoreException while listing members falls through to the empty array below.
				return (IFile[])ifiles.toArray(new IFile[ifiles.size()]);
			} catch (CoreException e) { }
		}
		
		// If nothing is found, return array of size zero
		return new IFile[0];
	}
	
	
	
	/**
	 * Disable the given validator for the given project.
	 * 
	 * @param project     the project
	 * @param validatorID the id of the validator to be disabled 
	 * @param monitor     progress monitor
	 */
	public static void disableValidator(IProject project, String validatorID, IProgressMonitor monitor) {
		ConfigurationManager cm = ConfigurationManager.getManager();
		ProjectConfiguration config = null;
		ValidatorMetaData[] enab = null;
		try {
			// Works on a copy of the project configuration. Changes take effect only after
			// passivate below.
			config = new ProjectConfiguration(cm.getProjectConfiguration(project));
			enab = config.getEnabledValidators();		
		} catch (InvocationTargetException e) {
			WebPlugin.logError("Error disabling validator for project " + project.getName(), e);
			return;
		}
		
		// Find the validator to disable among the enabled ones.
		ArrayList enabledValidators = new ArrayList(Arrays.asList(enab));
		
		Iterator iter = enabledValidators.iterator();
		boolean found = false;
		ValidatorMetaData vmd = null;
		// Stops at the first validator whose unique name matches. vmd is meaningful only when
		// found is true.
		while(iter.hasNext() && !found) {
			vmd = (ValidatorMetaData) iter.next();
			found = vmd.getValidatorUniqueName().equals(validatorID);			
		}
		
		if(found) {			
			// The project override must be on, or the project's own enabled-validator list would
			// not be used.
			config.setDoesProjectOverride(true);
			enabledValidators.remove(vmd);
			config.setEnabledValidators((ValidatorMetaData[])
					enabledValidators.toArray(new ValidatorMetaData[enabledValidators.size()]));			
			try {
				config.passivate();
			} catch (InvocationTargetException e) {
				WebPlugin.logError("Error disabling validator for project " + project.getName(), e);
				return;
			}
			// Refreshes the task list so markers reflect the new validator set. This is reached
			// only when a validator was actually disabled.
			ValidatorManager.getManager().updateTaskList(project);
		}
	}

	/**
	 * Utility class which can be used to return various info
	 * about a given lib module.
	 */
	public static class LibModule {
		
		// Paths.
		private IPath uri;
		private IProject project;

		/**
		 * Constructor.
		 */
		public LibModule(IPath uri, IProject project) {
			this.uri = uri;
			this.project = project;
		}

		/**
		 * Return the actual lib location.
		 */
		public IPath getUri() {
			return uri;
		}

		/**
		 * Return the project reference.
		 */
		public IProject getProject() {
			return project;
		}
	}

	
}
