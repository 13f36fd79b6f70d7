package com.ibm.pvc.host.ide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PDEState;
import org.eclipse.pde.internal.core.PluginPathFinder;
import org.eclipse.pde.internal.core.TargetPlatformResetJob;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from a test thread (see {@link IdeHostRunner}) as a user does: steps on the UI thread, wizards
 * with their fields and buttons, workspace files. The tool plug-ins' test helpers extend it.
 */
public class WorkbenchDriver {

	public interface Step {
		Object run() throws Exception;
	}

	/**
	 * Asks a launched runtime for its bundles ({@code ss} on its {@code osgi>} console) until every text shows (a
	 * bundle in the state the caller checks, as {@code "ACTIVE      org.eclipse.equinox.http_"}: the runtime lists its
	 * bundles before it starts them) or the runtime ends; answers what the console printed.
	 */
	public static String bundlesOnConsole(ILaunch launch, String... texts) throws Exception {
		IStreamsProxy streams = launch.getProcesses()[0].getStreamsProxy();
		final StringBuffer console = new StringBuffer();
		IStreamListener listener = new IStreamListener() {
			public void streamAppended(String appended, IStreamMonitor monitor) {
				console.append(appended);
			}
		};
		streams.getOutputStreamMonitor().addListener(listener);
		try {
			for (int i = 0, shown = 0; i < 60 && shown < texts.length && !launch.isTerminated(); i++) {
				streams.write("ss\n");
				Thread.sleep(1000);
				while (shown < texts.length && console.indexOf(texts[shown]) >= 0)
					shown++;
			}
		} finally {
			streams.getOutputStreamMonitor().removeListener(listener);
		}
		return console.toString();
	}

	/** Runs the step on the UI thread and passes back its result or failure. */
	public static Object sync(final Step step) throws Exception {
		final Object[] result = new Object[2];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = step.run();
				} catch (Throwable t) {
					result[1] = t;
				}
			}
		});
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw new RuntimeException((Throwable) result[1]);
		return result[0];
	}

	/** A wizard dialog whose fields and buttons a test can use. */
	public static class Dialog extends WizardDialog {
		public Dialog(IWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			setBlockOnOpen(false);
		}

		public void next() {
			nextPressed();
		}

		public void finish() {
			finishPressed();
		}

		public boolean canFinish() {
			return getButton(IDialogConstants.FINISH_ID).isEnabled();
		}

		/** The controls of a type on the current page, in the order they were made; a negative index counts from the end. */
		public Control control(Class type, int index) {
			List all = controls(getCurrentPage().getControl(), type);
			return (Control) all.get(index < 0 ? all.size() + index : index);
		}

		/** The text fields of the current page, in the order they were made. */
		public Text text(int index) {
			return (Text) control(Text.class, index);
		}

		public Button button(String label) {
			List buttons = controls(getCurrentPage().getControl(), Button.class);
			for (int i = 0; i < buttons.size(); i++) {
				if (((Button) buttons.get(i)).getText().equals(label))
					return (Button) buttons.get(i);
			}
			throw new IllegalArgumentException("no button " + label);
		}
	}

	public static Dialog open(final IWizard wizard) throws Exception {
		return (Dialog) sync(new Step() {
			public Object run() {
				Dialog dialog = new Dialog(wizard);
				dialog.open();
				return dialog;
			}
		});
	}

	public static List controls(Control control, Class type) {
		List found = new ArrayList();
		if (type.isInstance(control))
			found.add(control);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++)
				found.addAll(controls(children[i], type));
		}
		return found;
	}

	public static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static IFile write(IProject project, String path, String text) throws Exception {
		IFile file = project.getFile(path);
		for (int i = path.split("/").length - 1; i > 0; i--) {
			IFolder folder = project.getFolder(new Path(path).removeLastSegments(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes("UTF-8")), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
		return file;
	}

	/** The file's text, with manifest continuation lines joined. */
	public static String read(IFile file) throws Exception {
		InputStream in = file.getContents(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8").replaceAll("\r?\n ", "");
	}

	/** Waits for the builds the last steps started, and for the UI events they posted. */
	public static void settle() throws Exception {
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		sync(new Step() {
			public Object run() {
				while (Display.getDefault().readAndDispatch())
					;
				return null;
			}
		});
	}

	/**
	 * Makes the device runtimes' platform the target platform, as the startup plug-in sets it: the plug-in projects
	 * then build and launch against its bundles.
	 */
	public static void useDeviceRuntimesTarget() throws Exception {
		String target = new File(new URL(Platform.getInstallLocation().getURL(),
				"plugins/com.ibm.pvc.wct.runtimes_1.0.0/eclipse").getPath()).getPath();
		PDECore.getDefault().getPluginPreferences().setValue("platform_path", target);
		PDECore.getDefault().getPluginPreferences().setValue("target_mode", "useOther");
		PDEState state = new PDEState(PluginPathFinder.getPluginPaths(target), true, new NullProgressMonitor());
		for (int i = 0; i < state.getTargetModels().length; i++)
			state.getTargetModels()[i].setEnabled(true);
		Job reset = new TargetPlatformResetJob(state);
		reset.schedule();
		reset.join();
	}
}
