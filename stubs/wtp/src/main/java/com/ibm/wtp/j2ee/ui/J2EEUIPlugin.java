// Stand-in for the J2EE tooling's UI plug-in (com.ibm.wtp.j2ee.ui.J2EEUIPlugin).
package com.ibm.wtp.j2ee.ui;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class J2EEUIPlugin {

	private static final J2EEUIPlugin PLUGIN = new J2EEUIPlugin();
	private final IDialogSettings dialogSettings = new DialogSettings("J2EEUIPlugin"); //$NON-NLS-1$

	public static J2EEUIPlugin getDefault() {
		return PLUGIN;
	}

	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/** The J2EE wizards' settings, kept while the workbench runs. */
	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}
}
