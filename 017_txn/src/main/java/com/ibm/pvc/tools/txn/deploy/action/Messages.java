/*
 * Looks up text in the resource bundle named after this class and fills in MessageFormat
 * placeholders; a missing key returns the key between exclamation marks instead of throwing.
 */
package com.ibm.pvc.tools.txn.deploy.action;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Encapsulates access to messages supported by the Messages resource bundle
 */
public class Messages {
	
	private static final String BUNDLE_NAME = Messages.class.getName();

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key "x" returns "!x!", so callers still get visible text.
			return '!' + key + '!';
		}
	}

	public static String getFormattedString(String key, String[] args) {
		return MessageFormat.format(getString(key), (Object[])args);
	}
	
	/**
	 * The single argument fills placeholder {0}.
	 */
	public static String getFormattedString(String key, String arg) {
		return getFormattedString(key, new String[]{arg});
	}
}
