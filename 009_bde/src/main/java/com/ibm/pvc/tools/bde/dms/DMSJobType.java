package com.ibm.pvc.tools.bde.dms;

/**
 * Job type names exchanged with DMS. Interface fields are implicitly public static final, so each
 * is a constant.
 */
public interface DMSJobType {
    /**
     * Server bundle create job
     */
    static String SERVER_BUNDLE_CREATE = "createSoftware";
    /**
     * Server bundle update job
     */
    static String SERVER_BUNDLE_UPDATE = "updateSoftware";
    /**
     * Server bundle delete job
     */
    static String SERVER_BUNDLE_DELETE = "deleteSoftware";

    /**
     * Runtime bundle install
     */
    static String RUNTIME_BUNDLE_INSTALL = "SW_DIST";

    /**
     * Runtime bundle uninstall
     */
    static String RUNTIME_BUNDLE_UNINSTALL = "Uninstall";

    /**
     * Runtime bundle uninstall with deep
     */
    static String RUNTIME_BUNDLE_UNINSTALL_DEEP = "UninstallDeep";

    /**
     * Runtime bundle Start
     */
    static String RUNTIME_BUNDLE_START = "Start";

    /**
     * Runtime bundle Stop
     */
    static String RUNTIME_BUNDLE_STOP = "Stop";

    /**
     * Runtime inventory get
     */
    static String RUNTIME_INVENTORY = "INVENTORY";

    /**
     * Runtime control bundle status
     */
    static String RUNTIME_BUNDLE_CONTROL = "BundleControl";
}
