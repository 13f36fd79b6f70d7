/*
 * Exports the workspace plug-ins named in the custom.workspace.plugins project property as plain
 * folders with a PDE plug-in export job, then hands the result to a PostBuiltAction. doExecute
 * builds the destination from targetLocation plus eo.shared.eclipse, resolves the names to
 * workspace models through getSelectedModels and wraps them with exportInfo. The job is only
 * scheduled, so it runs asynchronously, and the post-build action is attached as its job change
 * listener. With no matching plug-ins the action runs at once instead. setTargetLocation must be
 * called before doExecute for the prefix to apply, and getExportJob returns the last job created.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.buildplatform.PlatformCustomizer;
import com.ibm.pvc.tools.platformbuilder.buildplatform.PostBuiltAction;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.exports.FeatureExportInfo;
import org.eclipse.pde.internal.ui.build.PluginExportJob;

/**
 * headless task to run the PlugInExportWizard
 */
public class BuildWorksapce extends PlatformBuilderAntTask {

	String targetLocation = "";
	BuildUtils utils;
	PluginExportJob exportJob;

	public BuildWorksapce() {
		super();
		String osType = (String)System.getProperties().get("os.name");
		// The os.name value picks the path style: names that do not start with the Linux
		// platform-option string get Windows separators.
		utils = new BuildUtils(osType);
	}

	@Override
	public void doExecute() throws BuildException {

		// set the sub task name
		if (this.monitor != null) {
			monitor.subTask(ESWEBuilderMessages
					.getString("BuildPlatform.SubTaskBuildWorkspace"));
			monitor.worked(1000);
			PlatformCustomizer.pause(1000);
		} else {
			BuildUtils.printToConsole(ESWEBuilderMessages
					.getString("ConsoleMsg.MonitorIsNull.MessageCode"),
					ESWEBuilderMessages
							.getString("ConsoleMsg.MonitorIsNull"));
		}
		// step 1. prepare parameters
		// call the plug-in export job to do the building works
		Properties props = new Properties();
		props.putAll(getProject().getProperties());
		String exportPlugins = props
				.getProperty("custom.workspace.plugins");
		String outputFormat = props.getProperty("output.format");
		String outputLocation = props
				.getProperty("output.location");
		String dest = props.getProperty("eo.shared.eclipse");
		// getOSString swaps separators, so on Windows "C:/build" plus "/eclipse" becomes
		// "C:\build\eclipse"; targetLocation defaults to empty, and then dest stands alone.
		dest = utils.getOSString(targetLocation + dest);

		IPluginModelBase pluginModelBases[] = getSelectedModels(exportPlugins);
		
		exportJob = new PluginExportJob(exportInfo(dest, pluginModelBases));
		
		PostBuiltAction postBit = new PostBuiltAction(outputFormat,
				outputLocation, this.targetLocation);
		postBit.setProjectName(props.getProperty("project.name"));
		
	
		// schedule returns at once. Progress is reported into this task's monitor with 3000 ticks,
		// and setUser(false) keeps the export a background job.
		if (pluginModelBases != null && pluginModelBases.length > 0) {
			if (this.monitor != null) {
				exportJob.setProgressGroup(this.monitor, 3000);
			}
			exportJob.addJobChangeListener(postBit);
			exportJob.setUser(false);
			exportJob.schedule();
		} else {
			// There is nothing to export, so the post-build step runs synchronously on this
			// thread.
			postBit.execute();
		}
	}

	/*
	 * Parse the plug-in name list and map to plugin models
	 */
	private IPluginModelBase[] getSelectedModels(String allPlugins) {
		
		allPlugins.split(",");

		Vector<Object> selectedPlugins = new Vector<Object>();
		Vector<Object> plugins = new Vector<Object>();
		IPluginModelBase[] totalPlugins = PDECore.getDefault()
				.getModelManager().getWorkspaceModels();
		InternalPluginParser.parse(totalPlugins, allPlugins, selectedPlugins,
				plugins);
		// Only the models the parser placed in selectedPlugins are returned. When none match, the
		// result is an empty array, which doExecute treats as nothing to export.
		return selectedPlugins.toArray(new IPluginModelBase[selectedPlugins.size()]);
		
	}
	
	public void setTargetLocation(String targetLocation) {
		this.targetLocation = targetLocation;
	}
	
	/**
	 * Export to a directory, without source, as plain folders (not jars).
	 */
	static FeatureExportInfo exportInfo(String dest, Object[] items) {
		FeatureExportInfo info = new FeatureExportInfo();
		info.toDirectory = true;
		info.useJarFormat = false;
		info.exportSource = false;
		info.destinationDirectory = dest;
		info.zipFileName = "";
		info.items = items;
		return info;
	}

	public PluginExportJob getExportJob(){
		return this.exportJob;
	}

}
