/*
 * Does for workspace features what BuildWorksapce does for plug-ins. The names in
 * custom.workspace.features are resolved against the PDE feature model manager and exported as
 * plain folders to targetLocation plus eo.shared.eclipse, followed by a PostBuiltAction. It reuses
 * BuildWorksapce.exportInfo, so both exports share the same directory, no-jar and no-source
 * settings. Because the job is only scheduled, the end-of-job console message is printed right
 * after scheduling, before the export itself has finished.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.buildplatform.PlatformCustomizer;
import com.ibm.pvc.tools.platformbuilder.buildplatform.PostBuiltAction;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.util.Properties;
import java.util.Vector;

import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;
import org.eclipse.pde.internal.ui.build.FeatureExportJob;

/**
 * headless task to run the feature export job
 */
public class BuildWorkspaceFeature extends PlatformBuilderAntTask {

	String targetLocation = "";
	BuildUtils utils;
	FeatureExportJob exportJob;

	public BuildWorkspaceFeature() {
		super();
		String osType = (String)System.getProperties().get("os.name");
		utils = new BuildUtils(osType);
	}

	/**
	 * Before any work, this reports 1000 ticks and a pause on the monitor, or prints a console
	 * note when there is no monitor.
	 */
	@Override
	public void doExecute() {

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
		// call the feature export job to do the building works
		Properties props = new Properties();
		props.putAll(getProject().getProperties());
		String exportFeatures = props
				.getProperty("custom.workspace.features");
		String outputFormat = props.getProperty("output.format");
		String outputLocation = props
				.getProperty("output.location");
		String dest = props.getProperty("eo.shared.eclipse");
		dest = utils.getOSString(targetLocation + dest);

		IFeatureModel models[] = getSelectedModels(exportFeatures);
		
		BuildUtils.printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.StartJob.MessageCode"), ESWEBuilderMessages.getString("ConsoleMsg.StartJob"));
		exportJob = new FeatureExportJob(BuildWorksapce.exportInfo(dest, models));
		
		PostBuiltAction postBit = new PostBuiltAction(outputFormat,
				outputLocation, this.targetLocation);
		postBit.setProjectName(props.getProperty("project.name"));
		
	
		// With at least one model, the post-build action waits as a job change listener; otherwise
		// it runs immediately on this thread.
		if (models != null && models.length > 0) {
			if (this.monitor != null) {
				exportJob.setProgressGroup(this.monitor, 3000);
			}
			exportJob.addJobChangeListener(postBit);
			exportJob.setUser(false);
			exportJob.schedule();
		} else {
			postBit.execute();
		}
		BuildUtils.printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.EndJob.MessageCode"), ESWEBuilderMessages.getString("ConsoleMsg.EndJob"));
	}

	/*
	 * Parse the feature name list and map to feature models
	 */
	private IFeatureModel[] getSelectedModels(String allFeatures) {
		Vector<Object> selectedFeatures = new Vector<Object>();
		Vector<Object> features = new Vector<Object>();
		IFeatureModel[] totalfeatures = PDECore.getDefault()
				.getFeatureModelManager().getWorkspaceModels();
		InternalPluginParser.parse(totalfeatures, allFeatures,
				selectedFeatures, features);
		// Workspace features not named in the list are left out, and the second vector filled by
		// the parser is not returned.
		return selectedFeatures.toArray(new IFeatureModel[selectedFeatures
				.size()]);
	}

	public void setTargetLocation(String targetLocation) {
		this.targetLocation = targetLocation;
	}

}
