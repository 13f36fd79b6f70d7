package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.buildplatform.PlatformCustomizer;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginBase;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.internal.PluginLauncherHelper;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.eclipse.pde.core.plugin.IFragmentModel;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginModel;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.plugin.ExternalPluginModelBase;

/**
 * headless task to copy the external system plug-ins and their language
 * fragments
 */
public class CopyExternalPlugins extends PlatformBuilderAntTask {

	public String srcDir = "";

	public String desDir = "";

	public String systemPlugins = "";

	public final String SEPERATOR = ",";

	private boolean containGroupOne = false;

	private boolean containGroupTwo = false;

	BuildUtils util;

	Properties projectProps;

	Vector eoPlugins = new Vector();

	/**
	 * @param desDir
	 *            The desDir to set.
	 */
	public void setDesDir(String desDir) {
		this.desDir = desDir;
	}

	/**
	 * @param srcDir
	 *            The srcDir to set.
	 */
	public void setSrcDir(String srcDir) {
		this.srcDir = srcDir;
	}

	/**
	 * @param systemPlugins
	 *            The systemPlugins to set.
	 */
	public void setSystemPlugins(String systemPlugins) {
		this.systemPlugins = systemPlugins;
	}

	public CopyExternalPlugins() {
		String osType = (String)System.getProperties().get("os.name");
		util = new BuildUtils(osType);
	}

	/**
	 * initial variables
	 */
	public void init() {
		projectProps = new Properties();
		projectProps.putAll(getProject().getProperties());

		// pre-check the nl1 and nl2 options
		String group1 = projectProps
				.getProperty("language.group1");
		if (group1 != null && group1.trim().length() != 0) {
			containGroupOne = true;
		}

		String group2 = projectProps
				.getProperty("language.group2");
		if (group2 != null && group2.trim().length() != 0) {
			containGroupTwo = true;
		}
	}

	public void doExecute() throws BuildException {
		BuildUtils.printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.StartJob.MessageCode"), ESWEBuilderMessages.getString("ConsoleMsg.StartJob"));

		// Empty tokens are skipped. Entries are appended to the eoPlugins field without clearing
		// it, so a second execution adds them again.
		StringTokenizer stk = new StringTokenizer(systemPlugins,
				SEPERATOR);
		while (stk.hasMoreTokens()) {
			eoPlugins.add(stk.nextToken());
		}

		// set the sub task name
		if (this.monitor != null) {
			monitor.subTask(ESWEBuilderMessages
					.getString("BuildPlatform.SubTaskCopyRuntime"));
			monitor.worked(3000);
			PlatformCustomizer.pause(1000);
		} else {
			BuildUtils.printToConsole(ESWEBuilderMessages
					.getString("ConsoleMsg.MonitorIsNull.MessageCode"),
					ESWEBuilderMessages
							.getString("ConsoleMsg.MonitorIsNull"));
		}

		// copy external plug-in from default location
		projectProps.getProperty("eo.eclipse.plugin");

		String rootDirectory = projectProps
				.getProperty("eo.eclipse.plugin");
		String devPluginDir = projectProps
				.getProperty("eo.rcp.eclipse.plugins");

		// load the groups of plug-ins
		Vector plugins = loadPluginModels(eoPlugins);
		for (int i = 0; i < plugins.size(); i++) {
			IPluginModelBase cr = (IPluginModelBase) plugins.get(i);
			IPluginBase cB = cr.getPluginBase();
			String plugin = cB.getId();
			String version = cB.getVersion();
			// Only external models are copied, and plug-ins whose id starts with com.ibm.rcp.j2se
			// are skipped.
			if (cr instanceof ExternalPluginModelBase) {
				// if the plug-in is the sub-set of JVM system plugins, ignore
				// it.
				if (plugin.startsWith("com.ibm.rcp.j2se"))
					continue;
				String targetDir = InternalPluginParser.getIdWithVersion(cr);
				// The copy source is always the model's install location. Whether the plug-in
				// exists under srcDir + rootDirectory decides which destination subdirectory is
				// used and where fragments are looked for.
				if (util.checkExist(this.srcDir, rootDirectory, plugin,
						version)) {
					util.executeCopyTask(cr.getInstallLocation(),
							rootDirectory, targetDir, this.desDir);
					// copy language fragments
					if (cr instanceof IPluginModel
							|| cr instanceof IFragmentModel) {
						copyLanguageFragments(plugin, version, rootDirectory);
					}
				} else {
					util.executeCopyTask(cr.getInstallLocation(),
							devPluginDir, targetDir, this.desDir);
					// copy language fragments
					if (cr instanceof IPluginModel
							|| cr instanceof IFragmentModel) {
						copyLanguageFragments(plugin, version, devPluginDir);
					}
				}
			}
		}
		BuildUtils.printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.EndJob.MessageCode"), ESWEBuilderMessages.getString("ConsoleMsg.EndJob"));
	}

	/**
	 * copy language fragments
	 * 
	 * @param plugin
	 * @param version
	 * @param rootDirectory
	 */
	private void copyLanguageFragments(String plugin, String version,
			String rootDirectory) {
		String pluginDir = "";
		
		StringBuffer target = new StringBuffer();
		// Fragment names are the plug-in id plus ".nl1" or ".nl2".
		if (containGroupOne) {
			target.append(plugin);
			target.append(".nl1");
			copyLanguageFragment(plugin, version,
					rootDirectory, target.toString());
		}
		// A fresh buffer keeps the ".nl1" name out of the ".nl2" name.
		target = new StringBuffer();
		if (containGroupTwo) {
			target.append(plugin);
			target.append(".nl2");
			copyLanguageFragment(plugin, version,
					rootDirectory, target.toString());
		}
	}

	/**
	 * copy the matched language fragment, if not found, trim the version string
	 * to find out one
	 * 
	 * @param plugin
	 * @param version
	 * @param rootDirectory
	 * @param targetName
	 * @return true if a language fragment was copied
	 */
	private boolean copyLanguageFragment(String plugin, String version,
			String rootDirectory, String targetName) {
		String pluginDir = "";
		StringBuffer sb = new StringBuffer();
		sb.append(targetName);
		sb.append(InternalPluginParser.VERSION_SEPARATOR);
		sb.append(version);
		String targetNamewithVersion = sb.toString();

		if (util.checkExist(this.srcDir, rootDirectory, targetName, version)) {
			IPluginModelBase ipmb = PluginLauncherHelper
					.findPlugin(targetName);
			// If the directory exists but the model is missing or not a fragment, no shorter
			// version is tried.
			if (ipmb == null || !(ipmb instanceof IFragmentModel))
				return false;
			// copy the plug-in
			util.executeCopyTask(ipmb.getInstallLocation(), rootDirectory,
					targetNamewithVersion, this.desDir);
			return true;
		} else {
			// The fallback trims the part after the last "-" and retries, then trims after the
			// last "." and retries once. For "1.2.3-abc" the tries are "1.2.3-abc", "1.2.3" and
			// "1.2". A version without "-" is tried only once.
			int bk = version.lastIndexOf("-");
			if (bk != -1) {
				version = version.substring(0, bk);
					// try again to find out the language fragment
					boolean rt = copyLanguageFragment(plugin, version, rootDirectory,
							targetName);
					if (rt) {
						return rt;
					} else {
						bk = version.lastIndexOf(".");
						if (bk != -1) {
							version = version.substring(0, bk);
							return copyLanguageFragment(plugin, version, rootDirectory,
									targetName);
						}
					}
				
			}
		}
		return false;
	}

	/*
	 * Parse the plug-in name list and map to plugin models
	 */
	private Vector loadPluginModels(Vector eoPlugins) {
		// Lookup is by id alone. Names not found are dropped without notice, and the result may be
		// empty.
		Vector selectedPlugins = new Vector();
		Vector plugins = new Vector();
		// qualify the plugin name: plug-in name + version
		for (int i = 0; i < eoPlugins.size(); i++) {
			InternalPluginBase crb = new InternalPluginBase(
					(String) eoPlugins.get(i));
			IPluginModelBase cr = PluginLauncherHelper
					.findPlugin(crb.getId());
			if (cr != null) {
				selectedPlugins.add(cr);
			}
		}
		return selectedPlugins;
	}
}
