package com.ibm.pvc.tools.startup;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;

/**
 * Adds the WCT runtime JRE to the list of installed JREs
 * 
 */
public class WCTAddVMToInstalledJREs {
	private String eoJREPath = "";
	private String pluginVersion = null;
	private String vmName = null;
	private boolean vmFound=false;
	private boolean debug = false;
	/**
	 * Captured when the object is built, before addJREToList changes the default, so that method
	 * can put it back.
	 */
	private IVMInstall currentVM = JavaRuntime.getDefaultVMInstall();
	private IVMInstall eoInstalledJRE=null;
	/**
	 * Field initializers run before the constructor body, so a null VM type here makes
	 * construction fail with a NullPointerException.
	 */
	private IVMInstallType stdVMType = JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType");
	/**
	 * Snapshot taken at construction; JREs registered later are not seen by isJREInList.
	 */
	private IVMInstall[] vmInstalls = stdVMType.getVMInstalls();
/**
 * WCTAddVMToInstalledJREs constructor method sets the path
 * to the WCT JRE.
 */
public WCTAddVMToInstalledJREs() {
	
	debug = StartupPlugin.getDefault().isDebugging();
	pluginVersion = Messages.getString("WCTAddVMToInstalledJREs.JREPluginVersion"); //$NON-NLS-1$
	vmName = Messages.getString("WCTAddVMToInstalledJREs.VMName");
	if (debug) {
		System.out.println("Entering WCTAddVMToInstalledJREs");
	}
	if (System.getProperty("os.name").startsWith("Windows")) {
		eoJREPath = StartupPlugin.getDefault().getWctWin32RuntimesPath();
	} else {
		eoJREPath = StartupPlugin.getDefault().getWctLinuxRuntimesPath();		
	}
	eoJREPath = StartupPlugin.getDefault().setPluginVersion(eoJREPath,pluginVersion);
	// Keeps everything from the last underscore on, underscore included, e.g. ".../x_1.2.3/" gives
	// "_1.2.3/". The path must contain an underscore or substring throws.
	pluginVersion = eoJREPath.substring(eoJREPath.lastIndexOf("_"),eoJREPath.length());
	if (pluginVersion.endsWith("\\") || pluginVersion.endsWith("/") ) {
		pluginVersion= pluginVersion.substring(0,pluginVersion.length()-1);
	}
	
	if (System.getProperty("os.name").startsWith("Windows")) {
		eoJREPath = new StringBuffer(eoJREPath).
						    append(Messages.getString("WCTAddVMToInstalledJREs.Win32RuntimesPluginName")).
						    append(pluginVersion).
						    append("/jre").
						    toString();
		
		// Backslashes on Windows so the path can equal File.getPath in isJREInList.
		eoJREPath = eoJREPath.replace('/','\\');
	} else {
		eoJREPath = new StringBuffer(eoJREPath).
						    append(Messages.getString("WCTAddVMToInstalledJREs.LinuxRuntimesPluginName")).
						    append(pluginVersion).
						    append("/jre").
						    toString();
	}		
	setEoJREPath(eoJREPath);


}

/**
 * Checks whether the WCT JRE is already among the installed JREs.
 * If found, its install location is updated to the WCT JRE path.
 * 
 * @return Returns true if the WCT JRE was found.
 */
public boolean isJREInList() {
	for (int vmIndex = 0; vmIndex < vmInstalls.length; vmIndex++){
		if (debug) {
			System.out.println(new StringBuffer("VM Name=").append(vmInstalls[vmIndex].getName()).append(", VM Id=").append(vmInstalls[vmIndex].getId()).toString());
		}
		// Matched by name, not id; every matching install is repointed, and the last one becomes
		// eoInstalledJRE.
		if (vmInstalls[vmIndex].getName().equals(vmName)) {
			File newJREPath = vmInstalls[vmIndex].getInstallLocation();
			if(!eoJREPath.equals(newJREPath.getPath())) {
				vmInstalls[vmIndex].setInstallLocation(new File(eoJREPath));
			}
			setEoInstalledJRE(vmInstalls[vmIndex]);
			vmFound=true;
			if (debug) {
				System.out.println("Found EO JRE");
			}
		}
	}
	return vmFound;
}

/**
 * Adds the WCT JRE to the installed list. This
 * sets the Install location and the name. The library
 * is set by default to the standard location.
 */
public void addJREToList() {
	if (debug) {
		System.out.println(new StringBuffer("Adding EO JRE=").append(eoJREPath).toString());
	}
	VMStandin standIn;
	standIn = new VMStandin((stdVMType),"wcteoJRE");
	standIn.setName(vmName);
	standIn.setInstallLocation(new File(eoJREPath));
	IVMInstall standinInstall=standIn.convertToRealVM();
	try {
		// The new JRE is made default with preferences saved, which persists it, and then the
		// earlier default is put back. With no earlier default, the WCT JRE stays default.
		JavaRuntime.setDefaultVMInstall(standinInstall, null,true);
		if (currentVM != null) {
			JavaRuntime.setDefaultVMInstall(currentVM, null,true);
		}
	} catch (CoreException e) {
			e.printStackTrace();
	}
	// Recorded even when setting the default failed.
	setEoInstalledJRE(standinInstall);
	if (debug) {
		System.out.println("Exiting WCTAddVMToInstalledJREs");
	}
}
/**
 * Sets the Default JRE to the given JRE
 * @param defaultJRE
 */ 
public void setDefaultJRE(IVMInstall defaultJRE){
	// Null is ignored and the current default stays.
	if(defaultJRE == null){
		if (debug) {
			System.out.println("defaultJRE=null, default JRE not set");
		}
		
	}
	else{
		try {
			JavaRuntime.setDefaultVMInstall(defaultJRE, null, true);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		if (debug) {
			System.out.println("Default JRE set");
		}
	}
	
}
public String getEoJREPath() {
	return eoJREPath;
}

public void setEoJREPath(String string) {
	eoJREPath = string;
}

public IVMInstall getEoInstalledJRE() {
	return eoInstalledJRE;
}

public void setEoInstalledJRE(IVMInstall install) {
	eoInstalledJRE = install;
}

}
