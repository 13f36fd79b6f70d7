package com.ibm.pvc.tools.bde.workbench;

import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Drives the workbench from a test thread as a user does: wizards, their fields and buttons, message boxes. */
class Ui extends com.ibm.pvc.host.ide.WorkbenchDriver {

	/**
	 * Runs the step on the UI thread and passes back its result or failure. A step still running
	 * after two minutes is waiting on a window: that window is reported and closed.
	 */
	public static Object sync(final Step step) throws Exception {
		final Object[] result = new Object[3];
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				try {
					result[0] = step.run();
				} catch (Throwable t) {
					result[1] = t;
				}
				synchronized (result) {
					result[2] = Boolean.TRUE;
					result.notifyAll();
				}
			}
		});
		synchronized (result) {
			long end = System.currentTimeMillis() + 120000;
			while (result[2] == null && System.currentTimeMillis() < end)
				result.wait(1000);
			if (result[2] == null) {
				final StringBuffer report = new StringBuffer("a window blocked the step:");
				display.syncExec(new Runnable() {
					public void run() {
						Shell[] shells = display.getShells();
						for (int i = 0; i < shells.length; i++) {
							if (shells[i].getParent() == null)
								continue;
							report.append(" [").append(shells[i].getText());
							List labels = controls(shells[i], org.eclipse.swt.widgets.Label.class);
							for (int j = 0; j < labels.size(); j++)
								report.append(" | ").append(((org.eclipse.swt.widgets.Label) labels.get(j)).getText());
							report.append(']');
							shells[i].close();
						}
					}
				});
				throw new AssertionError(report.toString());
			}
		}
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw new RuntimeException((Throwable) result[1]);
		return result[0];
	}

	/** Presses Finish, on the UI thread. */
	static void finish(final Dialog dialog) throws Exception {
		sync(new Step() {
			public Object run() {
				dialog.finish();
				return null;
			}
		});
	}

	/**
	 * From now on, closes each message box that opens (pressing its first button); the returned
	 * buffer collects the title and texts of each, separated by " | ".
	 */
	static StringBuffer answerMessages() {
		final StringBuffer seen = new StringBuffer();
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					Shell shell = shells[i];
					if (shell.isVisible() && shell.getData() instanceof org.eclipse.jface.dialogs.MessageDialog) {
						synchronized (seen) {
							seen.append(shell.getText());
							List labels = controls(shell, org.eclipse.swt.widgets.Label.class);
							for (int j = 0; j < labels.size(); j++)
								seen.append(" | ").append(((org.eclipse.swt.widgets.Label) labels.get(j)).getText());
						}
						List buttons = controls(shell, Button.class);
						((Button) buttons.get(0)).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
					}
				}
				display.timerExec(200, this);
			}
		});
		return seen;
	}

	/** Waits until the workspace and the background jobs are quiet. */
	public static void settle() throws Exception {
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		for (int i = 0; i < 50 && !Job.getJobManager().isIdle(); i++)
			Thread.sleep(100);
	}
}
