package com.ibm.pvc.txncontainer.internal.util.ejs;

/**
 * Class DeploymentConstants
 * holds the constants used when reading
 * and writing deployment descriptors.
 */
public class DeploymentConstants {
    /**
     * Readers and writers share these names. Changing a value changes the tag expected in existing
     * descriptors as well as the tag written to new ones.
     */
    public static final String CMR                  = "cmr";

    // Variable for EJB class name.
    public static final String EJB_CLASS_ELEMENT    = "ejb-class";

    // Link table elements for CMR.
    public static final String LINK_TABLE           = "link-table";
    /**
     * Unlike the other names here this field is not final, so its value can change at run time.
     */
    public static String LINK_TABLE_JNDI_NAME_ELEMENT = "link-table-jndi-name";

    // Elements for deployed EJB classes
    public static final String PVC_DEPLOYED_PACKAGE_ELEMENT = "pvc-deployed-package";
    public static final String PVC_DEPLOYED_HOME_ELEMENT = "pvc-deployed-home";
    public static final String PVC_DEPLOYED_HOME_JNDI_NAME_ELEMENT = "pvc-deployed-home-jndi-name";
    public static final String PVC_DEPLOYED_OBJECT_ELEMENT = "pvc-deployed-object";
    public static final String PVC_DEPLOYED_LOCAL_HOME_ELEMENT = "pvc-deployed-local-home";
    public static final String PVC_DEPLOYED_LOCAL_HOME_JNDI_NAME_ELEMENT = "pvc-deployed-local-home-jndi-name";
    public static final String PVC_DEPLOYED_LOCAL_OBJECT_ELEMENT = "pvc-deployed-local-object";
    public static final String PVC_DEPLOYED_DATASOURCE_JNDINAME_ELEMENT = "pvc-deployed-datasource-jndi-name";
 
}
