/*
 * Static lookup of localized strings from a properties resource bundle. A missing key returns the
 * key wrapped in '!' instead of throwing. The formatted variants pass the looked-up pattern and
 * arguments to MessageFormat.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UIRuntimeMessages {

	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.ui.runtime.UIRuntimeMessages";

	/**
	 * Loaded once when the class initializes; if the bundle cannot be found, getBundle throws and
	 * the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private UIRuntimeMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key "Foo" returns "!Foo!", which makes absent entries visible
			// in the UI.
			return '!' + key + '!';
		}
	}
	
	public static String getFormattedString(String key, Object arg) {
	   // A missing key still formats, returning the "!key!" text, since that text has no
	   // placeholders.
	   return MessageFormat.format(getString(key), arg);
	}
	public static String getFormattedString(String key, Object[] args) {
	   return MessageFormat.format(getString(key), args);
	}

}
