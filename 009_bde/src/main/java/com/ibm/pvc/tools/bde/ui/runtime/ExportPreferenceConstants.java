/*
 * Preference keys for the JAR and JXE export name patterns, JXE support and advanced PDE support.
 * initDefaultPreferences registers their defaults on a store: both patterns come from
 * BundleExportNameGenerator, JXE support is off and advanced PDE support is on.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 *  Constant definitions for plug-in preferences
 */
public class ExportPreferenceConstants {

    public static final String PREF_JAR_NAME_FORMAT = "jar_name_format";
    public static final String PREF_JXE_NAME_FORMAT = "jxe_name_format";
    public static final String PREF_JXE_SUPPORT = "jxe_support";
    public static final String ADV_PDE_SUPPORT = "advance_PDE_support";

    public static void initDefaultPreferences(IPreferenceStore store) {
		store.setDefault(PREF_JAR_NAME_FORMAT,
			BundleExportNameGenerator.DEFAULT_JAR_EXPORTNAMEFORMAT);
		store.setDefault(PREF_JXE_NAME_FORMAT,
			BundleExportNameGenerator.DEFAULT_JXE_EXPORTNAMEFORMAT);
		store.setDefault(PREF_JXE_SUPPORT, false);
		store.setDefault(ADV_PDE_SUPPORT, true);
	}
}
