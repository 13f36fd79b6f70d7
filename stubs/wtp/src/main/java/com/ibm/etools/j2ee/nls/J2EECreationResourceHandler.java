// Stand-in for the J2EE tooling's creation messages (com.ibm.etools.j2ee.nls.J2EECreationResourceHandler).
package com.ibm.etools.j2ee.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class J2EECreationResourceHandler {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ibm.etools.j2ee.nls.j2ee_creation"); //$NON-NLS-1$

	/** The message of the key, or the key when there is none. */
	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
