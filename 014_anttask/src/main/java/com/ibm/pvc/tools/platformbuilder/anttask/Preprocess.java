/*
 * Ant task that checks a build against the target platform and gathers the selected elements.
 * doExecute copies the project properties and fails with a BuildException when the platform
 * launcher is absent. It picks feature or plugin mode from selection.mode. It then loads elements
 * either from the named runtime configuration, when that differs from the saved one, or from the
 * workspace and external id lists in the properties. getLanguageItems turns the language group
 * properties into locale suffixes.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.buildplatform.PlatformExceptionHandler;
import com.ibm.pvc.tools.platformbuilder.profiles.RuntimeConfigurationRepository;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.section.FeatureModeSubSection;
import com.ibm.pvc.tools.platformbuilder.ui.section.IModeSubSection;
import com.ibm.pvc.tools.platformbuilder.ui.section.PluginModeSubSection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.pde.core.plugin.TargetPlatform;

public class Preprocess extends PlatformBuilderAntTask{
	BuildUtils util;
	Properties projectProps;
	boolean debug = false;
	
	public Preprocess(){
		super();
	}
	
	/**
	 * Resets the shared error count of PlatformExceptionHandler each time Ant initializes the
	 * task.
	 */
	public void init() {
		PlatformExceptionHandler.cleanErrorCount();
	}
	
	public void doExecute () {
		// util must be set before checkTargetPlatform, which uses it to tell Linux targets from
		// the rest.
		util = new BuildUtils();
		projectProps = new Properties();
		projectProps.putAll(getProject().getProperties());
		String selectionMode = projectProps.getProperty("selection.mode");
		String configName = projectProps.getProperty("runtime.configuration");
		IModeSubSection mode = null;
		boolean modifiedConfig = false;

		String targetPlatform = projectProps.getProperty("device.os");
		
		//Check for a matching target platform
		if (!checkTargetPlatform(targetPlatform)){
			throw new BuildException(ESWEBuilderMessages.getString("BuildException.TargetPlatform.NotMatch"));
		}
		
		//Pick the selection mode and check whether the configuration was changed
		if (selectionMode.equals("feature")) {
			mode = new FeatureModeSubSection(null);
			// A runtime.configuration that differs, ignoring case, from the saved feature.config
			// (or plugin.config below) means the element id lists stored in the properties are not
			// used.
			if (!configName.equalsIgnoreCase(projectProps.getProperty("feature.config"))){
				modifiedConfig = true;
			}
		}
		else {
			mode = new PluginModeSubSection(null);
			if (!configName.equalsIgnoreCase(projectProps.getProperty("plugin.config"))){
				modifiedConfig = true;
			}
		}
		mode.refreshModels();
		List list = new ArrayList();
		ArrayList missing = new ArrayList();
		String translations = "";

		String os = "";
		if (util.isLinuxTarget(targetPlatform)) os = "linux";
		else os = "win32";
		String[] nllist = this.getLanguageItems();
		if (debug) {
			System.out.println(nllist[0]);
			System.out.println("osType is " + os);
		}
		// A changed configuration takes its required elements from the repository; otherwise the
		// workspace ids and the external ids are looked up separately and concatenated, workspace
		// first.
		if (modifiedConfig){
			list = mode.getElementsByIds(RuntimeConfigurationRepository.getInstance().getConfigurationByName(configName).getRequiredElements(mode.getConfigType()), missing);
		}else {
			List list1 = mode.getElementsByIds(projectProps.getProperty(mode.getWorkspaceKey()), true, missing);
			List list2 = mode.getElementsByIds(projectProps.getProperty(mode.getExternalKey()), false, missing);
			list.addAll(list1);
			list.addAll(list2);
		}
		
		if (debug){
			for (int n = 0; n < list.size(); ++n) {
			}
			return;
		}
	}
	
	private boolean checkTargetPlatform(String targetPlatform) {
		// The launcher looked for is eclipse for Linux targets and eclipse.exe otherwise, directly
		// under the PDE target platform location.
		IPath HOME_DIR = new Path(TargetPlatform.getLocation()).addTrailingSeparator();
		IPath applicationLocation;
		if (util.isLinuxTarget(targetPlatform)) 
			applicationLocation = HOME_DIR.append("eclipse");
		else 
			applicationLocation = HOME_DIR.append("eclipse.exe");
		File launcherFile = new File(applicationLocation.toOSString());
		if (launcherFile.exists())
			return true;
		else
			return false;
	}
	
	private String[] getLanguageItems(){
		Vector v = new Vector();
		String s1 = projectProps.getProperty("language.group1");
		String s2 = projectProps.getProperty("language.group2");
		if(s1!=null && s1.trim().length() != 0){
			StringTokenizer tk1 = new StringTokenizer(s1,";");		
			while(tk1.hasMoreTokens()){
				String tmp = tk1.nextToken();
				// Each ';'-separated entry keeps the text after its first '.', so "nl1.de;nl1.fr"
				// gives de and fr; an entry without '.' is kept whole because indexOf returns -1.
				// Group1 entries come before group2 entries.
				int index = tmp.indexOf(".");
				v.add(tmp.substring(index+1));
			}
		}
		if(s2!=null && s2.trim().length() != 0){
			StringTokenizer tk2 = new StringTokenizer(s2,";");
			while(tk2.hasMoreTokens()){
				String tmp = tk2.nextToken();
				int index = tmp.indexOf(".");
				v.add(tmp.substring(index+1));
			}	
		}
		String[] result = new String[v.size()];
		for(int i=0;i< v.size();i++)
			result[i] = (String) v.get(i);
		return result;
	}
}
