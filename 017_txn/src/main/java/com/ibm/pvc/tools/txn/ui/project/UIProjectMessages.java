/*
 * Looks up UI strings in a resource bundle named after this class. A missing key returns the key
 * wrapped in exclamation marks, for example !abc! for the key abc, instead of throwing.
 */
package com.ibm.pvc.tools.txn.ui.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UIProjectMessages {	
	
	private static final String BUNDLE_NAME = UIProjectMessages.class.getName();
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private UIProjectMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}	
}
