/*
 * Looks up the server core's user-visible strings in one properties bundle, loaded once when the
 * class is first used.
 */
package com.ibm.pvc.tools.web.server.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ServerCoreMessages {
	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.web.server.core.ServerCoreMessages"; //$NON-NLS-1$

	/**
	 * Loaded by the static initializer, so a missing bundle makes the class fail to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ServerCoreMessages() {
	}

	/**
	 * A missing key yields "!key!" instead of throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
