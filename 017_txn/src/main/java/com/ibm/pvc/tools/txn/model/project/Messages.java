package com.ibm.pvc.tools.txn.model.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	/**
	 * Named after this class, so the properties file is looked up as Messages in this package.
	 */
	private static final String BUNDLE_NAME = Messages.class.getName();

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Constructor for Messages.
	 */
	private Messages() {
		super();
	}

	/**
	 * Returns the string from the message bundle.
	 */
	public static String getString(String key) {

		try {
		    return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in "!" instead of throwing, so the gap shows
			// up in the UI.
			return "!"+key+"!";	//$NON-NLS-2$ //$NON-NLS-1$
		}
	}

}
