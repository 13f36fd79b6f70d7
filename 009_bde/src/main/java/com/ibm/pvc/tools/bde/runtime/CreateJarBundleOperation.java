package com.ibm.pvc.tools.bde.runtime;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.CommonProjectModel;
import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.bde.project.ICommonProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CreateJarBundleOperation {
	private IProject fProject;
	private IPath fJarExportLocation;
	private boolean isSourceIncluded;
	private IPath fJarFile;
	private String fBundleName;
	private String fBundleVersion;
	
	private IBuildPolicy fBuildPolicy;
	private String fExportFileName;
	
	public CreateJarBundleOperation(IProject project){
		fProject = project;
	}
	
	// Setter for export location of bundle
	public void setJarExportLocation(IPath path){
		fJarExportLocation = path;
	}
	
	// Getter for export location of bundle
	public IPath getJarExportLocation(){
		//If no destination has been specified then pick the default
		if(fJarExportLocation == null) {
			// The default is stored, so later calls return the same path even if the staging
			// directory changes.
			fJarExportLocation = InstallBundleOperation.getBundleStagingDirectory();
		}
		return fJarExportLocation;
	}
	
	// Setter for build policy
	public void setBuildPolicy(IBuildPolicy buildPolicy) {
		fBuildPolicy = buildPolicy;
	}
	
	// Getter for bundle name
	public String getBundleName(){
		return fBundleName;
	}
	
	// Getter for bundle version
	public String getBundleVersion(){
		return fBundleVersion;
	}
	
	// Setter for export filename
	public void setExportFileName(String exportFileName) {
		fExportFileName = exportFileName;
	}

	// Getter for export filename
	public String getExportFileName() {
		return fExportFileName;
	}
	
	// generates jar bundle data 
	public void generateJarBundleData() 
		throws InvocationTargetException, InterruptedException, FileNotFoundException, CoreException, IOException {
		// A project that is not a common project is logged and reported as FileNotFoundException.
		ICommonProject cProject = CommonProjectModel.getCommonProject(fProject);
		if (cProject != null) {
			IFile file = cProject.getBundle(fBuildPolicy, new NullProgressMonitor());
			
			//If a filename other than the jar filename has been specified
			//rename the jar file
			String oldFileName = file.getName();
			String newFileName = oldFileName;
			// A null or empty export name keeps the built file's own name.
			if (getExportFileName() != null && getExportFileName().length() != 0) {
				newFileName = getExportFileName();
			}
			// The chosen name is stored back because installJar builds the download URL from
			// getExportFileName.
			setExportFileName(newFileName);
			
			File jarBundle = file.getLocation().toFile();
			// This resolves to the staging directory when no export location was set.
			File jarBundleNew = getJarExportLocation().append(newFileName).toFile();
			
			FileInputStream fis = new FileInputStream(jarBundle);
			try {
			FileOutputStream fos = new FileOutputStream(jarBundleNew);
			try {
			
			byte buf[] = new byte[1024];
			int num = -1;
			// This copies one byte per read and write call.
			while(( num = fis.read()) != -1 ){	
				fos.write(num);	
			}
			
			} finally {
				fos.close();
			}
			} finally {
				fis.close();
			}

			// The name and version of the bundle, as its jar's manifest gives them
			JarFile jar = new JarFile(jarBundleNew);
			Attributes attributes = jar.getManifest().getMainAttributes();
			jar.close();
			fBundleName = attributes.getValue("Bundle-SymbolicName").split(";")[0].trim();
			fBundleVersion = attributes.getValue("Bundle-Version");
			
			// The built file is deleted from the workspace with force and no local history, so
			// only the exported copy remains.
			file.delete(true, false, null);
		}
		else {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0040E"), null);
			throw new FileNotFoundException();
		}
	}
}
