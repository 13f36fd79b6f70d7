// Stand-in for the J2EE tooling's plug-in (com.ibm.etools.j2ee.plugin.J2EEPlugin).
package com.ibm.etools.j2ee.plugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class J2EEPlugin {

	public static final String PLUGIN_ID = "com.ibm.wtp.j2ee"; //$NON-NLS-1$
	private static final J2EEPlugin PLUGIN = new J2EEPlugin();
	private final J2EEPreferences preferences = new J2EEPreferences();

	public static J2EEPlugin getDefault() {
		return PLUGIN;
	}

	public J2EEPreferences getJ2EEPreferences() {
		return preferences;
	}

	public static IStatus newErrorStatus(String message, Throwable exception) {
		return new Status(IStatus.ERROR, PLUGIN_ID, 0, message, exception);
	}

	/** The J2EE tooling's preferences (preference node com.ibm.wtp.j2ee). */
	public static class J2EEPreferences {
		/** The newest J2EE level new projects are made for: 12, 13 or 14 (preference highestJ2EEVersion, 14 by default). */
		public int getHighestJ2EEVersionID() {
			return Platform.getPreferencesService().getInt(PLUGIN_ID, "highestJ2EEVersion", 14, null); //$NON-NLS-1$
		}
	}
}
