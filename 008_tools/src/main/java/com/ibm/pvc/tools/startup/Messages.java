package com.ibm.pvc.tools.startup;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up strings in the nopii_messages resource bundle. A missing key
 * is returned surrounded by '!'.
 */

public class Messages {

	/**
	 * The bundle is loaded once, at class initialization. A missing bundle fails then, not in
	 * getString.
	 */
	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.startup.nopii_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked, for example key "A.B" returns "!A.B!", so gaps are
			// visible in the UI.
			return '!' + key + '!';
		}
	}
}
