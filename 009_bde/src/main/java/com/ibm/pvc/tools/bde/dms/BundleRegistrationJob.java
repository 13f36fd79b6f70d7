/*
 * Runs as an Eclipse background job that jars every workspace bundle, and optionally every
 * target-platform bundle, and registers each with the device-management server through
 * DMSInterfaceAPI. It refuses to run when the target platform is the running IDE. When the target
 * platform holds many bundles, it asks or warns through dialogs on the UI thread, using thresholds
 * that setRegistrationProperties can change. BDKHttpContext.registering is true during
 * registration, and every exit after it is set clears it again. Failed names are logged together,
 * and the job ends by refreshing the OSGi cache and writing state to the plug-in's state
 * directory.
 */
package com.ibm.pvc.tools.bde.dms;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.repository.BDKHttpContext;
import com.ibm.pvc.tools.bde.repository.IRepositoryConstants;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.core.plugin.TargetPlatform;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelManager;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.swt.widgets.Display;

public class BundleRegistrationJob extends Job {

	/**
	 * At or above this many target-platform bundles the user is asked whether to register them;
	 * the field is static, so setRegistrationProperties changes it for later runs.
	 */
	private static int PROMPT_NUMBER = 400;

	/**
	 * At or above this many, target-platform registration is refused with a warning. With the
	 * defaults, 600 bundles bring the question, and 1200 end the job before any bundle, workspace
	 * ones included, is registered.
	 */
	private static int NO_LOAD_NUMBER = 1000;

	private boolean registerTP = true;

	public BundleRegistrationJob() {
		super(Messages.getString("BundleRegistrationJob.JobName")); //$NON-NLS-1$
	}

	/**
	 * DMSClientManager.regJobRunningOrSched finds this job by the family string
	 * "BundleRegistrationJob", which this match answers.
	 */
	public boolean belongsTo(Object family) {
		if (family.toString().equals("BundleRegistrationJob"))
			return true;
		return false;
	}

	protected IStatus run(IProgressMonitor monitor) {
		//Create temporary directories if they do not already exist
		if (!IRepositoryConstants.targetDir.toFile().exists())
			IRepositoryConstants.targetDir.toFile().mkdir();
		if (!IRepositoryConstants.wspDir.toFile().exists())
			IRepositoryConstants.wspDir.toFile().mkdir();

		//if the target platform is the host machine the Rational IDE is loaded,
		//so cancel registration
		if (new Path(PDECore.getDefault().getPluginPreferences().getString("platform_path")).equals(new Path(TargetPlatform.getDefaultLocation()))) {
			Display d = Display.getCurrent();
			if (d == null)
				d = Display.getDefault();
			d.syncExec(new Runnable() {
				public void run() {
					MessageDialog.openWarning(PDEPlugin.getActiveWorkbenchShell(), Messages.getString("BundleRegistrationJob.RADDialogName"), Messages.getString("BundleRegistrationJob.RADDialogText"));
				}
			});
			return new Status(IStatus.OK, BdePlugin.getPluginId(), IStatus.OK, "Bundle Registration cancelled, tried to load Rational IDE", null);
		}

		IPluginModelBase[] TPmodels = PluginRegistry.getExternalModels();
		IPluginModelBase[] wspModels = PluginRegistry.getWorkspaceModels();

		//CREATE SYNC RUNNABLE IF NECCESARY
		if (TPmodels.length >= PROMPT_NUMBER) {
			Display t_display = Display.getCurrent();
			if (t_display == null)
				t_display = Display.getDefault();
			if (TPmodels.length >= NO_LOAD_NUMBER) {
				t_display.syncExec(new Runnable() {
					public void run() {
						registerTP = false;
						MessageDialog.openWarning(PDEPlugin.getActiveWorkbenchShell(), Messages.getString("BundleRegistrationJob.NoLoadName"), Messages.getFormattedString("BundleRegistrationJob.NoLoadText", new Integer(BundleRegistrationJob.NO_LOAD_NUMBER)));
					}
				});
			} else {
				t_display.syncExec(new Runnable() {
					public void run() {
						registerTP = MessageDialog.openQuestion(PDEPlugin.getActiveWorkbenchShell(), Messages.getString("BundleRegistrationJob.DialogName"), Messages.getFormattedString("BundleRegistrationJob.DialogQuestion", new Integer(BundleRegistrationJob.PROMPT_NUMBER)));
					}
				});
			}
			// registerTP is written inside the UI runnable; syncExec blocks until that runnable
			// has run, so this check sees the value it set.
			if (!registerTP)
				return new Status(IStatus.OK, BdePlugin.getPluginId(), IStatus.OK, "Bundle Registration cancelled by user because too many bundles in Target Platform", null);
		}

		int workBundles = wspModels.length;
		// One work unit per bundle. For example, 50 workspace and 300 target bundles give 350
		// ticks, or 50 when the target platform is skipped.
		int totalBdls = registerTP ? workBundles + TPmodels.length : workBundles;
		monitor.beginTask(Messages.getString("BundleRegistrationJob.TaskName"), totalBdls); //$NON-NLS-1$

		String errors = ""; //$NON-NLS-1$
		IPluginModelBase model;
		BDKHttpContext.registering = true;
		//REGISTER BUNDLES
		if (registerTP) {
			PluginModelManager modMngr = PDECore.getDefault().getModelManager();
			//REGISTERING TARGET PLATFORM
			for (int m = 0; m < TPmodels.length; m++) {
				if (monitor.isCanceled()) {
					BDKHttpContext.registering = false;
					return Status.CANCEL_STATUS;
				}
				model = TPmodels[m];
				BundleDescription desc = model.getBundleDescription();
				String bdlName = desc.getSymbolicName();
				String bdlVers = desc.getVersion().toString();
				// Every target bundle is jarred. It is registered only if the jar succeeded and
				// the model manager resolves its symbolic name to this very model, so a target
				// bundle shadowed by another model of the same name is not registered.
				boolean jarSuccess = DMSJarUtil.jarTargetPlatform(bdlName, bdlVers, model, true);
				if (((Object) modMngr.findModel(bdlName)).equals(model)) {
					if (jarSuccess) {
						// A return of 0L counts as failure; failed names collect as "a, b, " for
						// the single log entry written after both loops.
						if (DMSInterfaceAPI.registerBundleWithDMS(bdlName, bdlVers) == 0L)
							errors = errors + desc.getSymbolicName() + ", "; //$NON-NLS-1$
					}
				}
				monitor.worked(1);
			}
		}
		//REGISTERING WORKSPACE
		for (int i = 0; i < wspModels.length; i++) {
			if (monitor.isCanceled()) {
				BDKHttpContext.registering = false;
				return Status.CANCEL_STATUS;
			}
			model = wspModels[i];
			String bdlName;
			String bdlVers;
			// Workspace bundles take name and version from DMSJarUtil rather than from a bundle
			// description, and are jarred from their owning project.
			String[] properties = DMSJarUtil.getNameAndVersion(model);
			bdlName = properties[0];
			bdlVers = properties[1];
			IProject owningProject = model.getUnderlyingResource().getProject();
			boolean jarSuccess = DMSJarUtil.jarWorkspaceBundle(bdlName, bdlVers, owningProject, true);
			if (jarSuccess) {
				if (DMSInterfaceAPI.registerBundleWithDMS(bdlName, bdlVers) == 0L)
					errors = errors + bdlName + ", "; //$NON-NLS-1$
			}
			monitor.worked(1);
		}
		if (errors.length() > 0)
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0010E") + errors, null); //$NON-NLS-1$
		BDKHttpContext.registering = false;
		DMSInterfaceAPI.refreshOSGiCache();
		DMSInterfaceAPI.writeToFile(BdePlugin.getDefault().getStateLocation().toFile());
		return new Status(IStatus.OK, BdePlugin.getPluginId(), IStatus.OK, "Bundle Registration successful", null);
	}

	public static final void setRegistrationProperties(int prompt, int noLoad) {
		PROMPT_NUMBER = prompt;
		NO_LOAD_NUMBER = noLoad;
	}

}
