/*
 * Reports build problems in two ways: exceptions are logged as errors and announced in a dialog,
 * while coded messages are logged as warnings and counted in a static counter that isErrorReported
 * reads and cleanErrorCount resets.
 */
package com.ibm.pvc.tools.platformbuilder.buildplatform;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class PlatformExceptionHandler {
	
	/**
	 * Shared by all callers; only the two-argument reportError increments it.
	 */
	static int errorCount = 0;
	
	private static String generateStandardMessage(String msg, String messageCode) {
		StringBuffer buff= new StringBuffer();
		// For example, log code "L", message code "M01" and text "x" give "LM01:x".
		buff.append(PlatformbuilderPlugin.getLogCode()).append(messageCode).append(':').append(msg);
		return buff.toString();
	}
	
	public static void reportError(Exception ex) {
		PlatformbuilderPlugin.getDefault().logError(ex.getClass().getName(), ex);
		promptErrorMessage();
	}

	public static void reportError(String messageCode, String msg) {
		// The new Exception records the caller's stack in the log entry; the status code reuses
		// the WARNING constant.
		Status status = new Status(IStatus.WARNING, PlatformbuilderPlugin.getDefault().getBundle().getSymbolicName(), IStatus.WARNING, generateStandardMessage(msg, messageCode), new Exception());
		errorCount ++;
		PlatformbuilderPlugin.getDefault().getLog().log(status);
	}
	
	public static void cleanErrorCount() {
		errorCount = 0;
	}
	
	public static boolean isErrorReported() {
        return errorCount>0;
	}
	
	public static void promptErrorMessage() {
		PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable() {
			public void run() {
				MessageDialog.openInformation(null, ESWEBuilderMessages.getString("Wizard.BuiltError"), ESWEBuilderMessages.getString("Wizard.BuiltErrorText"));
			}
		});
	}


}
