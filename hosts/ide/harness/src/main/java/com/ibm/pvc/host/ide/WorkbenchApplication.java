package com.ibm.pvc.host.ide;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * The IDE host's application: starts the bundles that the configuration names in {@code com.ibm.pvc.host.ide.start},
 * then runs the workbench with the IDE-like advisor on the workspace given by -data.
 */
public class WorkbenchApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// made once here: the platform creates its install location tracker lazily, unlocked, and PDE reads its
		// target platform preference on first use; plug-ins started with the workbench ask for both from several threads
		Platform.getInstallLocation();
		Platform.getPreferencesService().getString("org.eclipse.pde.core", "platform_path", "", null); //$NON-NLS-1$ //$NON-NLS-2$
		for (String name : System.getProperty("com.ibm.pvc.host.ide.start", "").split(",")) {
			Bundle bundle = Platform.getBundle(name.trim());
			try {
				if (bundle != null)
					bundle.start();
			} catch (BundleException e) {
				Platform.getLog(bundle).log(new Status(IStatus.ERROR, name.trim(), e.getMessage(), e));
			}
		}
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, createAdvisor(context));
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	protected IdeWorkbenchAdvisor createAdvisor(IApplicationContext context) {
		return new IdeWorkbenchAdvisor();
	}

	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				if (!workbench.getDisplay().isDisposed())
					workbench.close();
			}
		});
	}
}
