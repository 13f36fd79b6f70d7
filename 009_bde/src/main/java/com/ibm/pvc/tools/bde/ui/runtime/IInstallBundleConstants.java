/*
 * Integer codes that select a plain JAR export or a big-endian or little-endian JXE export.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

public interface IInstallBundleConstants {
    public static final int BUNDLE_JAR_TYPE = 0;
    public static final int BUNDLE_JXE_BIG_TYPE = 1;
    public static final int BUNDLE_JXE_LITTLE_TYPE = 2;
}
