/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class initializes.
 * A key the bundle lacks comes back wrapped in exclamation marks instead of causing an exception.
 */
package com.ibm.pvc.tools.bde.ui.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Get the messages for this project.
 */
public class UIProjectMessages {

	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.ui.project.UIProjectMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE= ResourceBundle.getBundle(BUNDLE_NAME);

	private UIProjectMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Example: a missing key foo yields "!foo!".
			return '!' + key + '!';
		}
	}
}
