package com.ibm.pvc.jndi.internal.provider.java;

import org.eclipse.osgi.util.NLS;

/**
 * This is the NLS class for this JNDI provider.
 * All public static String fields are names of NLS messages for the bundle
 * associated with this package.
 *
 *
 */
public class Messages extends NLS {

    public static final String BUNDLE_NAME = "com.ibm.pvc.jndi.internal.provider.java.messages";//$NON-NLS-1$

    /**
     * NLS.initializeMessages fills each field from the key of the same name in the bundle's
     * properties file, so a renamed field needs its key renamed too.
     */
    public static String CWPJP0001I;
    public static String CWPJP0002E;
    public static String CWPJP0003E;
    public static String CWPJP0004I;
    public static String CWPJP0005E;
    public static String CWPJP0006E;
    public static String CWPJP0007E;
    public static String CWPJP0008I;
    public static String CWPJP0009E;
    public static String CWPJP0010W;
    public static String CWPJP0011I;
    public static String CWPJP0012I;
    public static String CWPJP0013W;
    public static String CWPJP0014E;
    public static String CWPJP0016W;
    public static String CWPJP0017I;


   /**
    * Runs once, when the class is first used and before any field is read.
    */
   static
    {
        // initialize resource bundles
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

}
