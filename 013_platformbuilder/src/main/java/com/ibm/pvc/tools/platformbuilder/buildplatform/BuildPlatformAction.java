package com.ibm.pvc.tools.platformbuilder.buildplatform;

import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Runs the Ant build file given as location inside a workspace modify operation.
 */
public class BuildPlatformAction extends WorkspaceModifyOperation {

	String location;

	public BuildPlatformAction() {
		super();
	}

	public BuildPlatformAction(String location) {
		super();
		this.location = location;
	}

	IProgressMonitor monitor;

	protected void execute(IProgressMonitor pmonitor) throws CoreException,
			InvocationTargetException, InterruptedException {
		// The total is 5000 units. 2000 are reported before the build starts, and the rest are not
		// reported here.
		pmonitor.beginTask(ESWEBuilderMessages.getString("BuildPlatform.AntTask"),5000);
		pmonitor.subTask(ESWEBuilderMessages.getString("BuildPlatform.SubTaskPrepare"));
		pmonitor.worked(2000);
		runBuild(location, pmonitor);
		pmonitor.done();
	}

	// Run the ant build for the given build file
	public void runBuild(String buildFile, IProgressMonitor monitor) {
		// Only one Ant build may run at a time. A second request only opens a dialog and returns
		// without building.
		if (AntRunner.isBuildRunning()) {
			// Can't run multiple builds at the same time
			MessageDialog.openInformation(null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			AntRunner runner = new AntRunner();

			// Assign the build script location
			runner.setBuildFileLocation(buildFile);

			// Assign arguments
			final String targetProperties = "-Dmessage=Building -verbose";
			runner.setArguments(targetProperties);

			try {
				// Create and run the build operation
				runner.run(monitor);
			} catch (CoreException ex) {
				// Build failures are logged and shown in a dialog, not rethrown to the caller.
				PlatformExceptionHandler.reportError(ex);
			}
		}
	}
}
