// Stand-in for the J2EE tooling's UI messages (com.ibm.wtp.j2ee.ui.J2EEUIMessages).
package com.ibm.wtp.j2ee.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class J2EEUIMessages {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ibm.wtp.j2ee.ui.j2ee_ui"); //$NON-NLS-1$

	/** The message of the key, or the key when there is none. */
	public static String getResourceString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
