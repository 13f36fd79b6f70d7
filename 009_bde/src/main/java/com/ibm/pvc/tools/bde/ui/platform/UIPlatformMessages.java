/*
 * Returns UI text for a key from a resource bundle loaded once at class initialization, optionally
 * filling placeholders with MessageFormat; a missing key is logged and returned marked instead of
 * throwing.
 */
package com.ibm.pvc.tools.bde.ui.platform;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class used for determining translated message for UI-related platform classes.
 */
public class UIPlatformMessages
{
    private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.ui.platform.UIPlatformMessages";//$NON-NLS-1$

    /**
     * Loaded for the default locale, so a missing bundle fails class initialization.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private UIPlatformMessages()
    {
    }

    public static String getString(String key)
    {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            BdePlugin.logError(BdeLogMessages.getFormattedString("CWPBD0031E", key), e); // Log an internal error message //$NON-NLS-1$
            // A missing key "K" comes back as "!K!", keeping absent text visible in the UI.
            return '!' + key + '!';
        }
    }

    public static String getFormattedString(String key, String[] args) {
        // Each {0}, {1} placeholder in the pattern takes the matching args element.
        return MessageFormat.format(getString(key), args);
    }
    
    public static String getFormattedString(String key, String arg) {
        return getFormattedString(key, new String[] {arg});
    }    
}
