/*
 * Shows errors from the remote runtime launch delegate in an error dialog on the active workbench
 * window, choosing the dialog's form by status code. An internal error is expanded into a
 * multi-status with one child per stack frame of the attached exception. An existing-launch error
 * shows the status as it is, and any other code shows nothing. The method returns null in every
 * case.
 */
package com.ibm.pvc.tools.bde.ui.launch;

import com.ibm.pvc.tools.bde.launch.RemoteRuntimeLaunchDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.PlatformUI;

public class RuntimeStatusHandler implements IStatusHandler {

	/**
	 * Holds the last status passed to handleStatus.
	 */
	IStatus status;

	/**
	 * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus, java.lang.Object)
	 */
	public Object handleStatus(IStatus status, Object source) throws CoreException {
		this.status = status;

		switch (status.getCode()) {
			// caught exception: show its stack trace
			case RemoteRuntimeLaunchDelegate.ERR_REMOTE_LAUNCH_INTERNAL :
				StackTraceElement[] stack = status.getException().getStackTrace();
				// The parent status carries the message. Each child is an ERROR holding one
				// frame's text, so a three-frame trace yields three detail lines in the dialog.
				MultiStatus multi = new MultiStatus("com.ibm.pvc.tools.bde", IStatus.OK, status.getMessage(), null); //$NON-NLS-1$

				for (int idx = 0; idx < stack.length; idx++) {
					multi.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", IStatus.OK, stack[idx].toString(), status.getException())); //$NON-NLS-1$
				}

				ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, status.getMessage(), multi);
				break;
			// caught internal error
			case RemoteRuntimeLaunchDelegate.ERR_REMOTE_LAUNCH_EXIST :

				ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, null, status);
				break;
		}

		return null;
	}
}
