/*
 * Looks up user-visible strings for the export UI in a resource bundle loaded once when the class
 * initialises, with helpers that fill in arguments through MessageFormat.
 */
package com.ibm.pvc.tools.web.ui.export;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 */
public class WizardMessages {

	private final static String BUNDLE_NAME= "com.ibm.pvc.tools.web.ui.export.UIExportMessages"; //$NON-NLS-1$

	private final static ResourceBundle RESOURCE_BUNDLE= ResourceBundle.getBundle( BUNDLE_NAME );

	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, for example
			// "!WabImportWizard.wintitle!", instead of throwing.
			return '!' + key + '!';
		}
	}
	
	public static String getFormattedString(String key, String[] args) {
		return MessageFormat.format(getString(key), args);
	}

	public static String getFormattedString(String key, String arg) {
		return getFormattedString(key, new String[] {arg});
	}	

}
