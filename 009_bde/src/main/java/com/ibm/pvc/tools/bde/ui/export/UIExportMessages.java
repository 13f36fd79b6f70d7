/*
 * Looks up externalized strings in a resource bundle that is loaded once when the class loads, and
 * can format them with MessageFormat.
 */
package com.ibm.pvc.tools.bde.ui.export;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper to look up externalized strings
 * 
 */
public class UIExportMessages {
    private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.ui.export.UIExportMessages";
    
    private static final ResourceBundle RESOURCE_BUNDLE;

    static {
        // If the bundle is not found, getBundle throws MissingResourceException during class
        // initialization, so the first use of this class fails.
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
        

    }
    
    private UIExportMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key is returned wrapped in exclamation marks, so "abc" gives "!abc!" and
            // the gap shows in the UI instead of throwing.
            return new StringBuffer(String.valueOf('!')).append(key).append('!').toString();
        }
    }

    public static String getFormattedString(String key, Object arg) {
        // Formats the looked-up pattern, so a missing key formats "!key!", which has no
        // placeholders.
        return MessageFormat.format(getString(key), arg);
    }

    public static String getFormattedString(String key, Object[] args) {
        return MessageFormat.format(getString(key), args);
    }
}
