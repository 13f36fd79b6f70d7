package com.ibm.pvc.tools.startup;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.EclipseHomeInitializer;
import org.eclipse.pde.internal.core.ExternalModelManager;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PDEState;
import org.eclipse.pde.internal.core.PluginPathFinder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Code that updates user preferences. Current preferences include dynamically
 * updating the WED target platform.
 * 
 */
public class PreferencesUpdater {

	/**
	 * Field initializers run before the constructor body, so debug is already set when the
	 * constructor logs.
	 */
	private boolean debug = StartupPlugin.getDefault().isDebugging();

	public PreferencesUpdater() {
		if (debug)
			System.out.println("Entering " + getClass().getName());
	}

	/**
	 * Makes sure the target platform is the one that ships with the product
	 * and reloads the platform models if it was changed.
	 */

	public void reloadPlatform() {
		WCTAddTargetPlatformPath w = new WCTAddTargetPlatformPath();
		Preferences prefs = PDECore.getDefault().getPluginPreferences();
		String p = prefs.getString("platform_path");
		if (p == null) {

			// This is a defect condition.
			if (debug)
				System.out.println("Target Platform NOT found in history");

		} else if (!(p.equalsIgnoreCase(w.getTargetPlatformPath()))) {
			prefs.setValue("platform_path", w.getTargetPlatformPath());
			// "useOther" makes PDE use the explicit platform_path instead of its default target.
			prefs.setValue("target_mode", "useOther");
			// The preferences are saved before the reload below, so PDE sees the new path while
			// models load.
			PDECore.getDefault().savePluginPreferences();

			// Let the PDE know that we've changed our prefs
			final URL urls[] = PluginPathFinder.getPluginPaths(w
					.getTargetPlatformPath());
			IWorkbench workbench = PlatformUI.getWorkbench();
			// Reload the models on the UI thread.
			Display display = workbench.getDisplay();
			// syncExec blocks the calling job until the reload on the UI thread completes. The
			// workbench progress service is driven from there.
			display.syncExec(new Runnable() {
				public void run() {
					class Loader implements IRunnableWithProgress {
						private URL[] platformPlugins;

						public Loader(URL[] plugins) {
							platformPlugins = plugins;
						}

						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							// The Eclipse home variable is reset before loading, so models resolve
							// against the new target.
							EclipseHomeInitializer.resetEclipseHomeVariable();

							PDEState state = new PDEState(platformPlugins, true, monitor);
							IPluginModelBase[] models = state.getTargetModels();
							// Enable every loaded model.
							for (int i = 0; i < models.length; i++) {
								IPluginModelBase model = models[i];
								model.setEnabled(true);
							}
							ExternalModelManager manager = PDECore.getDefault()
									.getModelManager().getExternalModelManager();
							manager.setModels(models);
							// resetState fires the model change (new and previous models) to PDE's
							// listeners, so no event of its own is fired here.
							PDECore.getDefault().getModelManager().resetState(state);
						}
					}
					;
					Loader loader = new Loader(urls);

					// Load the models under the workbench progress service.
					try {
						// fork=true runs the loader off the UI thread, and cancelable=false means
						// the user cannot stop it.
						PlatformUI.getWorkbench().getProgressService().run(
								true, false, loader);
					} catch (InvocationTargetException e) {
						// Failures are only logged, so preferences already saved above stay
						// changed even if the reload fails.
						StartupPlugin.getDefault().logError("", "InvocationTargetException when changing Target Platform", e);
					} catch (InterruptedException e) {
						StartupPlugin.getDefault().logError("", "InterruptedException when changing Target Platform", e);
					}
				} // end run() in anonymous Runnable class
			});
		}
	}


	}
