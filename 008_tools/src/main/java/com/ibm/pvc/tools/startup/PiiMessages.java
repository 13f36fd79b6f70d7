package com.ibm.pvc.tools.startup;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up strings in the pii_messages resource bundle. A missing key
 * is returned surrounded by '!'.
 */
public class PiiMessages {

	/**
	 * This is a separate bundle from Messages. It is loaded once at class initialization and fails
	 * then if it is missing.
	 */
	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.startup.pii_messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private PiiMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns "!key!" instead of throwing, the same as Messages.
			return '!' + key + '!';
		}
	}
}
