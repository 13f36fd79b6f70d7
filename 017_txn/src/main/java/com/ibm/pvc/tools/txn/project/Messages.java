/*
 * Looks up localized strings in a resource bundle whose base name is this class's fully qualified
 * name, loaded once when the class initializes.
 */
package com.ibm.pvc.tools.txn.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

    private static final String BUNDLE_NAME = Messages.class.getName();

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key wrapped in exclamation marks, e.g.
            // !EJBCommonProject.0!, instead of an exception.
            return '!' + key + '!';
        }
    }
}
