/*
 * Looks up localized launch UI strings in a resource bundle that is loaded once, when the class
 * initializes, and fills placeholders in them with MessageFormat.
 */
package com.ibm.pvc.tools.bde.ui.launch;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UILaunchMessages {
	private static final String RESOURCE_BUNDLE= "com.ibm.pvc.tools.bde.ui.launch.UILaunchMessages";//$NON-NLS-1$

	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, for example
			// "!tab_name!", instead of throwing.
			return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
		}
	}

	public static String getFormattedString(String key, String[] args) {
		return MessageFormat.format(getString(key), args);
	}

	public static String getFormattedString(String key, String arg) {
		return getFormattedString(key, new String[] { arg });
	}
}
