package com.ibm.pvc.tools.bde.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Returns internationalized strings for messages.
 *
 */
public class ProjectMessages {
	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.project.ProjectMessages";
	/**
	 * The bundle is loaded once, when the class is initialized. A missing bundle fails class
	 * initialization.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ProjectMessages() {
	}

	/**
	 * Returns the internationalized string for the given key.
	 *
	 * @param key java.lang.String
	 * @return java.lang.String
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
		}
		// A missing key returns the key wrapped in '!', for example "abc" gives "!abc!", so
		// lookups never throw.
		return '!' + key + '!';
	}
}
