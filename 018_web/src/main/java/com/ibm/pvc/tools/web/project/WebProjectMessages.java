/*
 * Static lookup of localized strings from the WebProjectMessages resource bundle, which is loaded
 * once when the class initializes; missing keys do not throw.
 */
package com.ibm.pvc.tools.web.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WebProjectMessages {
	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.web.project.WebProjectMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private WebProjectMessages() {
	}

	/**
	 * A missing key comes back wrapped in exclamation marks, so key "a" returns "!a!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
