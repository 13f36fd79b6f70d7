/*
 * Looks up strings from the dms messages resource bundle, which is loaded once when the class
 * initializes; getFormattedString also fills in one argument with MessageFormat.
 */
package com.ibm.pvc.tools.bde.dms;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.dms.messages";//$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, so key abc gives !abc!.
            return '!' + key + '!';
        }
    }

    public static String getFormattedString(String key, Object arg) {
        try {
            String s = RESOURCE_BUNDLE.getString(key);
            s = MessageFormat.format(s, arg);
            return s;
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }

    }

}
