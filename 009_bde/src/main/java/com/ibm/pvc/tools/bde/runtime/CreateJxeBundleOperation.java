package com.ibm.pvc.tools.bde.runtime;

import com.ibm.pvc.tools.bde.dms.DMSJarUtil;
import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.bde.project.IBuildPolicy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public class CreateJxeBundleOperation  {
	private IProject fProject;
	private JxeBundleGeneration jxefile;
	private String fOptions;
	private IPath fJxeExportLocation;
	private boolean fArchitecture;
	private IBuildPolicy fBuildPolicy;
	private IStatus fProblem;
	private String fBundleName;
	private String fBundleVersion;
	private String fExportFileName;
	
	public CreateJxeBundleOperation(IProject project){
		fProject = project;
	}
	
	// Setter for jxe compilation option
	public void setOptions(String compOptions){
		fOptions = compOptions;
	}
	
	// Setter for export location of bundle
	public void setJxeExportLocation(IPath path){
		fJxeExportLocation = path;
	}
	
	// Getter for export location of bundle
	public IPath getJxeExportLocation(){
		//If no destination has been specified then pick the default
		if(fJxeExportLocation == null) {
			// The default is stored, so later calls keep returning the same path.
			fJxeExportLocation = InstallBundleOperation.getBundleStagingDirectory();
		}
		return fJxeExportLocation;
	}
	
	// Setter for export filename
	public void setExportFileName(String exportFileName) {
		fExportFileName = exportFileName;
	}
	
	// Getter for export filename
	public String getExportFileName() {
		return fExportFileName;
	}
	
	// Sets the architecture
	// @param architecture the architecture to set 
	public void setArchitecture(boolean architecture) {
		fArchitecture = architecture;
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
	
	/**
	 * This returns null until generateJxeBundleData has run.
	 */
	public IStatus getStatus() {
		return fProblem;
	}
	
	// generates Jxe bundle data 
	public void generateJxeBundleData() 
		throws InvocationTargetException, InterruptedException, IOException, FileNotFoundException {
		Manifest manifest = BundleManifest.getManifest(fProject);
		if ( manifest == null ) {
			//create an OSGi manifest for the project
			DMSJarUtil.createOSGiManifest(fProject);
			// The manifest is read again after generation so the code below sees the new file.
			manifest = BundleManifest.getManifest(fProject);
			//add the MANIFEST.MF file to the build.properties as a part of the project
			DMSJarUtil.addOSGiManifestToBuild(fProject);
		}
		Attributes attributes = manifest.getMainAttributes();
		// Bundle-SymbolicName must be present, since indexOf is called on it directly.
		this.fBundleName = attributes.getValue("Bundle-SymbolicName");
		if (fBundleName.indexOf(";") >= 0)
			this.fBundleName = fBundleName.substring(0, fBundleName.indexOf(";"));
		// This is null if the manifest has no Bundle-Version.
		this.fBundleVersion = attributes.getValue("Bundle-Version");
		
		// A new generator is made on every call and all settings are copied into it, so the
		// setters must be called before generation.
		jxefile = new JxeBundleGeneration(fProject);
		jxefile.setBuildPolicy(fBuildPolicy);
		// The resolved location is passed, so an unset location means the staging directory.
		jxefile.setJxeExportLocation(getJxeExportLocation());
		jxefile.setExportFileName(getExportFileName());
		jxefile.setOptions(fOptions);
		jxefile.setArchitecture(fArchitecture);
		jxefile.generateJxeBundleData();
		
		// The status is kept for getStatus.
		fProblem = jxefile.getStatus();
	}	
}
