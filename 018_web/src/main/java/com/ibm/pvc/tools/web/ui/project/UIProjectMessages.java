/*
 * Looks up UI strings in the UIProjectMessages resource bundle, which is loaded once at class
 * initialization. A missing key returns the key wrapped in '!', such as "!foo!", instead of
 * throwing.
 */
package com.ibm.pvc.tools.web.ui.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UIProjectMessages {
    private static final String BUNDLE_NAME =
        "com.ibm.pvc.tools.web.ui.project.UIProjectMessages";//$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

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
