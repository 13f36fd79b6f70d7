package com.ibm.pvc.tools.web.workbench;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/** Drives the workbench from the test thread as a user does: wizards, their fields and buttons. */
class Ui {

	interface Step {
		Object run() throws Exception;
	}

	/** Runs the step on the UI thread and passes back its result or failure. */
	static Object sync(final Step step) throws Exception {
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

	/** A wizard dialog whose Next and Finish a test can press. */
	static class Dialog extends WizardDialog {
		Dialog(IWizard wizard) {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			setBlockOnOpen(false);
		}

		void next() {
			nextPressed();
		}

		void finish() {
			finishPressed();
		}

		boolean canFinish() {
			return getButton(org.eclipse.jface.dialogs.IDialogConstants.FINISH_ID).isEnabled();
		}

		/** The controls of a type on the current page, in the order they were made; a negative index counts from the end. */
		Control control(Class type, int index) {
			List all = controls(getCurrentPage().getControl(), type);
			return (Control) all.get(index < 0 ? all.size() + index : index);
		}
	}

	static Dialog open(final IWizard wizard) throws Exception {
		return (Dialog) sync(new Step() {
			public Object run() {
				Dialog dialog = new Dialog(wizard);
				dialog.open();
				return dialog;
			}
		});
	}

	static List controls(Control control, Class type) {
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

	static IProject project(String name) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	static IFile write(IProject project, String path, String text) throws Exception {
		IFile file = project.getFile(path);
		for (int i = path.split("/").length - 1; i > 0; i--) {
			org.eclipse.core.resources.IFolder folder = project.getFolder(new org.eclipse.core.runtime.Path(path).removeLastSegments(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes("UTF-8")), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
		return file;
	}

	static String read(IFile file) throws Exception {
		java.io.InputStream in = file.getContents(true);
		byte[] data = new byte[(int) file.getLocation().toFile().length()];
		int n = 0;
		for (int r; n < data.length && (r = in.read(data, n, data.length - n)) > 0;)
			n += r;
		in.close();
		return new String(data, 0, n, "UTF-8").replaceAll("\r?\n ", "");
	}

	static java.util.Properties properties(java.util.jar.JarFile jar, String entry) throws Exception {
		java.util.Properties properties = new java.util.Properties();
		java.io.InputStream in = jar.getInputStream(jar.getEntry(entry));
		properties.load(in);
		in.close();
		return properties;
	}

	/** Waits for the builds and other jobs the last steps started. */
	static void settle() throws Exception {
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
}
