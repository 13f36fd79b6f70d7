/*
 * Names the manifest and reference problem keys used by the PDE compiler-flags store, and passes
 * reads and writes of their severities straight to CompilerFlags. It also writes this plug-in's
 * default severities into the default scope of the org.eclipse.pde preferences; the plug-in's
 * start() calls initializeDefaults() to do this.
 */
package com.ibm.pvc.tools.bde.eclipse.preferences;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.pde.internal.core.builders.CompilerFlags;

/**
 * Compiler problem preference keys and their default severities.
 * 
 *
 */
public class BundleFlags {
	public static final int BUNDLE_FLAGS = 0;
		
	public static final String P_SECONDARY_DEP = "compiler.p.secondary-dep";
	public static final String P_MANIFEST_SYNTAX = "compiler.p.manifest-syntax";
	public static final String P_INVALID_REFERENCE = "compiler.p.invalid-reference";
	public static final String P_UNRESOLVED_REFERENCE = "compiler.p.unresolved-reference";
	public static final String P_INVALID_FRAGMENT_REF = "compiler.p.invalid-fragment-reference";
	public static final String P_REQUIRE_ATTRIBUTE = "compiler.p.required-attribute";
	public static final String P_UNKNOWN_ATTRIBUTE = "compiler.p.unknown-attribute";
	public static final String P_UNKNOWN_ATTRIBUTE_VALUE = "compiler.p.unknown-attribute-value";
	public static final String P_UNKNOWN_RESOURCE = "compiler.p.unknown-resource";
	public static final String P_UNUSED_REFERENCE = "compiler.p.unused-reference";

	/**
	 * Holds the same ten keys as the constants above, in the order getFlags() hands them out.
	 */
	private static String[] flags = new String[] {
		P_MANIFEST_SYNTAX,
		P_UNRESOLVED_REFERENCE,
		P_INVALID_REFERENCE,
		P_INVALID_FRAGMENT_REF,
		P_REQUIRE_ATTRIBUTE,
		P_UNKNOWN_ATTRIBUTE,
		P_UNKNOWN_ATTRIBUTE_VALUE,
		P_SECONDARY_DEP,
		P_UNUSED_REFERENCE,
		P_UNKNOWN_RESOURCE
	};
	
	public static int getFlag(String key) {
		// Passes no project, so the lookup is not tied to any one project.
		return CompilerFlags.getFlag(null, key);
	}
	
	public static int getDefaultFlag(String key) {
		return CompilerFlags.getDefaultFlag(key);
	}
	
	public static void setFlag(String key, int value) {
		CompilerFlags.setFlag(key, value);
	}
		
	public static void initializeDefaults() {
		// Only the default scope is written, so values the user has set in instance or project
		// scope still take precedence; these defaults apply only when nothing else is set.
		IEclipsePreferences preferences = new DefaultScope().getNode("org.eclipse.pde");
		
		// Five keys default to ERROR and five to WARNING. Manifest syntax, invalid or unresolved
		// references, required attributes and unknown resources are the errors.
		preferences.putInt(P_SECONDARY_DEP, CompilerFlags.WARNING);
		preferences.putInt(P_MANIFEST_SYNTAX, CompilerFlags.ERROR);
		preferences.putInt(P_INVALID_REFERENCE, CompilerFlags.ERROR);
		preferences.putInt(P_UNRESOLVED_REFERENCE, CompilerFlags.ERROR);
		preferences.putInt(P_INVALID_FRAGMENT_REF, CompilerFlags.WARNING);
		preferences.putInt(P_REQUIRE_ATTRIBUTE, CompilerFlags.ERROR);
		preferences.putInt(P_UNKNOWN_ATTRIBUTE, CompilerFlags.WARNING);
		preferences.putInt(P_UNKNOWN_ATTRIBUTE_VALUE, CompilerFlags.WARNING);
		preferences.putInt(P_UNKNOWN_RESOURCE, CompilerFlags.ERROR);

		preferences.putInt(P_UNUSED_REFERENCE, CompilerFlags.WARNING);
	}

	public static String[] getFlags(int flag) {
	  return flags;
	}
}
