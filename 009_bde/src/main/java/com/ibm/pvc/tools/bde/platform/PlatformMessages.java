package com.ibm.pvc.tools.bde.platform;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Constants and static method for getting messages specific to the Platform Model
 */
public class PlatformMessages {

	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.platform.PlatformMessages"; //$NON-NLS-1$

	/**
	 * Loaded once during class initialization; if the bundle is missing, getBundle throws and the
	 * class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private PlatformMessages() {
	}

	/**
	 * Return the localized responses for the specified message id.
	 * The response is not required to be formatted.
	 * 
	 * @param key message id
	 * @return message 
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is logged and returned as "!key!", for example "!abc!", so callers
			// always get non-null text.
			BdePlugin.logError(BdeLogMessages.getFormattedString("CWPBD0031E", key), e);
			return '!'  + key + '!';
		}
	}

	/**
	 * Return the response for the passed message id formatted as a message
     * with the array of objects passed as variable parts of that message.
	 * 
	 * @param key message id
	 * @param args objects to be message-formatted into the string
	 * @return formatted message string
	 */
	  public static String getFormattedString(String key, String[] args) {
		// Placeholders {0}, {1} and so on are filled from args; a "!key!" fallback has none, so
		// the args are ignored.
		return MessageFormat.format(getString(key), args);
	}
	  
	  public static String getFormattedString(String key, String arg) {
		return getFormattedString(key, new String [] {arg});
	}
}
