package com.ibm.pvc.tools.bde.ui.propertypages;

import org.eclipse.jdt.internal.ui.preferences.CompliancePreferencePage;

/**
 * The Java compiler settings that the bundle export's Build Options button shows: the JDT's own
 * compiler compliance page.
 */
public class JavaCompilerPreferencePage extends CompliancePreferencePage {
}
