/*
 * Looks up localized strings in a resource bundle loaded once when the class initializes, and
 * fills placeholders with MessageFormat.
 */
package com.ibm.pvc.tools.web.export;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is a wrapper for the resource bundle containing NLSed messages for this package. 
 */
public class WabMessages {
	
	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.web.export.ExportMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private WabMessages() {
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, such as "!foo!", instead of
			// an exception.
			return '!' + key + '!';
		}
	}
	
	public static String getFormattedString(String key, String[] args) {
		return MessageFormat.format(getString(key), args);
	}
	
	/**
	 * The single argument fills placeholder {0}.
	 */
	public static String getFormattedString(String key, String arg) {
		return getFormattedString(key, new String[] {arg});
	}
}
