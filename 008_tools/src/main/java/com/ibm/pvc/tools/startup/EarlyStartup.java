package com.ibm.pvc.tools.startup;

import com.ibm.pvc.tools.common.INotifier;

import java.io.File;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.progress.WorkbenchJob;
import org.osgi.framework.BundleContext;

/**
 * The class is to execute on start of the Eclipse on a thread after
 * the workbench starts.
 * <ul>
 * <li>Check to see if the WED Target Platform is set, if not set the WED Target Platform, reload models.</li>
 * </ul>
 */

public class EarlyStartup implements IStartup {

	int dialogResult = 0;
	Display display = null;
	boolean debug = false;
	IPreferenceStore startupStore = null;
	public static String DOC_PREFIX = "com.ibm.pvc.tools.startup.";
	
	/**
	 * This is the entry point into the EarlyStartup class.
	 * A WorkspaceJob is created and scheduled to run after
	 * 15 seconds.
	 */
	
	public void earlyStartup() {
		
		// Read once here; both anonymous jobs below read this field later.
		debug = StartupPlugin.getDefault().isDebugging();
		if (debug)
			System.out.println("Starting earlyStartup()");

//		After a delay of 15 seconds, run the "configWED" job.

		WorkspaceJob job = new WorkspaceJob("configWED") {

			/**
			 * After a delay of 15 seconds, run the "configWED" job.
			 */
			
			public IStatus runInWorkspace (IProgressMonitor monitor) throws CoreException
			{
				// Starter runs synchronously inside this job, so the job ends only after any
				// dialog is answered and the notifier service is registered.
				if (debug)
					System.out.println("Executing WED Configuration job, \"configWED\"");
				Starter starter = new Starter();
				starter.run();
				monitor.done();
				// OK is returned whatever the outcome; the real result is published through the
				// INotifier service.
				return (new Status(IStatus.OK, "configWED", IStatus.OK, "Success", null));
			}
		};
		
		if (debug) System.out.println("Scheduling WED Configuration job");
		
		// The delay is in milliseconds: 15000 ms is 15 seconds.
		job.schedule(15000);
	}
	
	class Starter {

		/**
		 * run() is called by the WorkspaceJob "configWED" after a 15 second delay.
		 * The purpose of run() is to determine if the Target Platform already points
		 * to the bundled runtimes and if not, bring up a dialog to the user
		 * to give them a choice whether to accept the new target platform. If the ok button
		 * is selected, PreferencesUpdater:reloadPlatform() is called to set the Target Platform.
		 */
		public void run() {

			//  If a previous run of this code, the Dialog asked "Would you like to be asked
			//  this question again?" and the answer was "always" then we need to do nothing.

			int showDialog = 1; // if set to 0, do not bring up the Dialog.
			String dontAsk = null;
			// Every path below overwrites this value before it is published: the ALREADY_SET,
			// NOT_DISPLAYED, ENVIRONMENT_UPDATED or ENVIRONMENT__NOT_UPDATED status.
			int notifierStatus = INotifier.NOT_READY;

			startupStore = StartupPlugin.getDefault().getPreferenceStore();
			
			// Here we look to see if the EO wants to see the Dialog.
			
			if (startupStore.contains("dont_ask")) {
				dontAsk = startupStore.getString("dont_ask");
				if (dontAsk.equals("always"))
					showDialog = 0;	// "always" means "don't ask me again."
				// This is set whenever the key exists, even if its value is not "always". In that
				// case the dialog still shows, and this status is replaced below.
				notifierStatus = INotifier.NOT_DISPLAYED;
				if (debug) System.out.println("\"Don't Ask Again\" set by User.");
			}

			// PDE keeps the current Target Platform path in its preferences.
			
			Preferences prefs = PDECore.getDefault().getPluginPreferences();
			// The stored value is a file path. Only its directory part, cut at the last
			// File.separatorChar, is compared.
			if (prefs.contains("platform_path")) {
	 			// Here we look to see if we have found the Target Platform already.
				
	 			// The runtimes plugin version of this build.
				String pv = Messages.getString("WCTAddTargetPlatformPath.RuntimesPluginVersion"); 

				// The Target Platform path PDE currently uses
				String oldTPpath = prefs.getString("platform_path"); 
	 			
	 			// oldTPpath format is a full file path and file name.

				// Remove the actual filename of the targetPlatform, look only at directory.
				
				oldTPpath = oldTPpath.substring(0, oldTPpath.lastIndexOf(File.separatorChar));
				
				// The Target Platform path of the bundled runtimes
				String newTPpath = StartupPlugin.getDefault().getWctRuntimesPath();
	 			// This appends the build version when the last segment has none. On Windows it
	 			// also converts the path to backslashes, so it has the same form as oldTPpath.
	 			newTPpath = StartupPlugin.getDefault().setPluginVersion(newTPpath, pv);
	 			// oldTPpath has no trailing separator after the cut above, so one is dropped here
	 			// for the equality test.
	 			if (newTPpath.endsWith(File.separator))
	 				newTPpath = newTPpath.substring(0, newTPpath.length() -1);	// strip off slash at the end
				
	 			// The comparison is exact and case-sensitive.
	 			if (oldTPpath.equals(newTPpath)) {
	 				showDialog = 0;
	 				notifierStatus = INotifier.ALREADY_SET;
	 	 			if (debug) System.out.println("The EO Target Platform already set, no Dialog.");
	 			}
	 			else {
                    //  This path and directory is not the same as the platform_path selected by the user.

					//	Match up to the last "_" so that an older version
					//	of the runtimes is detected.

                    if (oldTPpath.startsWith(newTPpath.substring(0,(newTPpath.lastIndexOf("_"))))) {
	 					// This overrides a stored "always" answer, so an older runtimes path
	 					// brings the dialog back. Example: "C:\rt_1.0" gives the prefix "C:\rt",
	 					// which "C:\rt_0.9" starts with. If the prefix does not match, showDialog
	 					// keeps its earlier value.
	 					showDialog = 1;
	 					if (debug) System.out.println("EO Runtimes update detected, show the Dialog.");
	 				}
	 			} // is new TP same or different than old TP?
	 			
	 			if ((showDialog == 0) && debug)
	 				System.out.println("Don't show the Dialog for EO Preferences.");
			} // end of checking to see if we have a Target Platform Preference set.
			

			// Having decided whether to bring up the Dialog or not, let's do that if we want to.
			
			if (!(showDialog == 0)) {

				// A stored answer is reset to "no" before the dialog opens. Only a checked toggle
				// turns it into "always" again.
				if (!(dontAsk == null)) 
					startupStore.setValue("dont_ask", "no"); // WED default is "No"

				final IWorkbench workbench = PlatformUI.getWorkbench();
				if (workbench == null)
					if (debug) System.out.println("IWorkbench=null");
				
				// The dialog must open on the UI thread. This job runs it there, and the workspace
				// job waits in join() below.
				WorkbenchJob job = new WorkbenchJob("") {
					
//					Shows the Dialog on the UI thread and stores its result.
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if (debug) System.out.println("Launching the Dialog");
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (window != null) {
							// The display is kept in the outer field, and the dialog's parent
							// shell is taken from it.
							display = workbench.getDisplay();
							if (display == null)
								if (debug) System.out.println("display=null");
							// The null checks above and below only log; execution continues.
							Shell theShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
							if (theShell == null)
								if (debug) System.out.println("shell=null");

							// Add F1 Help
							
							WorkbenchHelp.setHelp(theShell, "com.ibm.pvc.tools.startup.WED_Preferences");
							if (debug) System.out.println("F1 Help added, opening Dialog");
							
//							Bring up the Dialog.
							MessageDialogWithToggle dialog =
						     MessageDialogWithToggle.openOkCancelConfirm(display.getActiveShell(),
						            Messages.getString("EarlyStartup.DialogTitle"),   //$NON-NLS-1$
					                PiiMessages.getString("EarlyStartup.DialogMessage"),   //$NON-NLS-1$
				                    PiiMessages.getString("EarlyStartup.DialogToggleMessage"),        //$NON-NLS-1$
				                    false, // toggle state
				                    startupStore,
				                    "dont_ask"); //$NON-NLS-1$
							// dialogResult is an outer field so the result is still readable after
							// join() returns.
							dialogResult = dialog.getReturnCode();
					        if (dialog.getToggleState() == true)
					        	startupStore.setValue("dont_ask", "always");
						} else {
							 // Without an active window no dialog opens, and dialogResult stays
							 // CANCEL, so nothing is changed.
							 if (window == null)
								if (debug) System.out.println("IWorkbenchWindow=null");								
						}
						return (new Status(IStatus.OK, "com.ibm.pvc.tools.startup", IStatus.OK, "Success", null));
					}
				};

				if (debug) System.out.println("Scheduling job to launch Dialog");

				dialogResult = InputDialog.CANCEL;
				job.schedule();
				try {
					// This blocks until the UI job finishes. On interruption the trace is printed
					// and dialogResult is read anyway.
					job.join();
				} catch (java.lang.InterruptedException e) {
					e.printStackTrace();
				}

			
			
				// OK first sets the installed JRE as default, then switches the Target Platform.
				// Any other return code leaves both unchanged.
				if (dialogResult == InputDialog.OK) {
					if (debug) System.out.println("\"OK\" button selected in Dialog, setting the EO Preferences.");
					StartupPlugin.getDefault().eoJREsetup.setDefaultJRE(StartupPlugin.getDefault().eoJREsetup.getEoInstalledJRE());
					changePlatform(); // switches the Target Platform
					notifierStatus = INotifier.ENVIRONMENT_UPDATED;
				} else {
					if (debug) System.out.println("\"Cancel\" button selected in Dialog");
					notifierStatus = INotifier.ENVIRONMENT__NOT_UPDATED;
				}
			} // end of "if (!(showDialog == 0))"
			
			/* *******************************************************************************************
			 * Start a service to notify the installer status
			 *********************************************************************************************/

			NotifierService updaterService = new NotifierService();
			// The service is registered on every run, including when no dialog was shown, so
			// consumers always find a status.
			updaterService.setStatus(notifierStatus);

			BundleContext bc = StartupPlugin.getDefault().getContext();
			// It is registered under the INotifier interface name with no properties.
			bc.registerService(INotifier.class.getName(), updaterService, null);

		} // end of run()
		
		
		protected void changePlatform() {
			PreferencesUpdater pu = new PreferencesUpdater();
			pu.reloadPlatform();
		}
		
} // end of Starter
}
