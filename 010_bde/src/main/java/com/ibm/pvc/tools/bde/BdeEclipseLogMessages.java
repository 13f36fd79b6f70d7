package com.ibm.pvc.tools.bde;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The resource bundle for log messages of the BDE Eclipse plug-in.
 * 
 *
 */
public class BdeEclipseLogMessages {

    /** The name of the resource bundle to get. */
    private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.BdeEclipseLogMessages"; //$NON-NLS-1$
    
    /** The resource bundle being used by the <code>get<emph>XXX</emph>()</code> methods. */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /** Prevent creation of instances. */
    private BdeEclipseLogMessages() {}
    
    /**
     * Get the string resource with the given key.
     * 
     * @param key the key of the resource to get
     * @return the resource string, or the key enclosed in '!' if it is missing
     */
    public static String getString(String key) {
        // A missing key never throws to the caller; it comes back as "!key!", so the gap shows up
        // in the text instead of failing the caller.
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
