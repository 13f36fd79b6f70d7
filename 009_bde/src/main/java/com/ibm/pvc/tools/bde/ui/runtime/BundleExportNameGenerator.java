/*
 * Builds the file name for exporting a project as a bundle by filling a name pattern with values
 * from the project and its manifest. getExportFileName seeds a map with the project name and
 * version 1.0.0, then overrides those entries with Bundle-Name, Bundle-SymbolicName and
 * Bundle-Version when the manifest has them. It takes the JAR or JXE pattern from the plug-in
 * preference store, or the built-in default when there is no store. For JXE types it adds an
 * endian value, then lets bind fill the pattern and finally appends .jar or .jxe.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.internal.util.BundleManifest;

import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;

public class BundleExportNameGenerator {

	private static final char REPLACEMENT= '.';
	private static final String EMPTY= ""; //$NON-NLS-1$
	private static final char KEYWORD_SEPSPACE= ' ';
	private static final char KEYWORD_SEPPLUS= '_';
	
	public static final String BUNDLE_NAME="bundleName";
	public static final String VERSION="version";
	public static final String BUNDLE_SYMBOLICNAME="bundleSymbolicName";
	public static final String ENDIAN="endian";
	
	public static final String DEFAULT_JAR_EXPORTNAMEFORMAT = "{bundleSymbolicName}_{version}";
	public static final String DEFAULT_JXE_EXPORTNAMEFORMAT = "{bundleSymbolicName}_{version}_{endian}";
	
    /**
     * Null becomes the empty string. Because REPLACEMENT is itself '.', a non-null value comes
     * back with the same characters.
     */
    private static String fixString(String s) {
        if (s == null) {
            return EMPTY;
        }
        return s.replace(REPLACEMENT, '.');
    }
    
	/**
	 * Replaces each {key} in the pattern with its value from the map. When a key has
	 * no value, a separator directly before it is dropped as well.
	 */
	public static String bind(String pattern, Map map) {
		StringBuffer result= new StringBuffer(80);
		int max= pattern.length();
		int curr;
		// prev is the index of the last '}' consumed; it starts at -1 so the first literal segment
		// begins at index 0.
		int prev= -1;
		// Each pass copies the literal text before the next '{' and then resolves the key that
		// runs up to the following '}'.
		while ((curr= pattern.indexOf('{', prev)) > -1) {
			result.append(pattern.substring(prev + 1, curr));
			if ((prev= pattern.indexOf('}', curr)) > -1) {
				String subst= (String)map.get(pattern.substring(curr + 1, prev));
				if (subst != null) {
					result.append(subst);
				} else {
					// Example: "{bundleSymbolicName}_{version}_{endian}" with a=a, version=1.0.0
					// and no endian builds "a_1.0.0_", and the trailing '_' is then removed,
					// giving "a_1.0.0".
					int last= result.length();
					if (last > 0 && (result.charAt(last - 1) == KEYWORD_SEPSPACE || result.charAt(last - 1) == KEYWORD_SEPPLUS)) {
						result.deleteCharAt(last - 1);
					}
				}
			} else {
				// An unclosed '{' is copied literally along with the rest of the pattern; for
				// example "a{b" stays "a{b".
				result.append(pattern.substring(curr, max));
				return result.toString();
			}
		}
		// Appends the text after the last '}', or the whole pattern when it contains no '{'.
		result.append(pattern.substring(prev + 1, max));
		return result.toString();
	}
    
    /**
     * Fallbacks for a missing manifest or missing headers: the project name for both name keys and
     * 1.0.0 for the version.
     */
    private static void setDefaultAttrsforProject(Map attrMap, IProject proj) {
        
        attrMap.put(BUNDLE_NAME, fixString(proj.getName()));
        attrMap.put(BUNDLE_SYMBOLICNAME, fixString(proj.getName()));
        attrMap.put(VERSION, fixString("1.0.0"));
        
    }
    
    public static String getExportFileName(IProject project, int type) {
        
        // map_bundle stores the attributes defined in the MANIFEST.MF:
        //   bundleName, version, bundleSymbolicName
        // and, for jxe export, the endian (big/little)
        Map map_bundle = new HashMap();
        
        setDefaultAttrsforProject(map_bundle, project);
        
        // A null manifest leaves the fallback values from setDefaultAttrsforProject in place.
        Manifest manifest = BundleManifest.getManifest(project);
        if (manifest != null) {
            Attributes attrs = manifest.getMainAttributes();
            String bundleName = attrs.getValue("Bundle-Name");
            if (bundleName != null) {
                map_bundle.put(BUNDLE_NAME, fixString(bundleName));
            }
            
            String bundleSymbolicName = attrs.getValue("Bundle-SymbolicName");
            if (bundleSymbolicName != null) {
                // Directives after ';' are dropped; for example "com.x;singleton:=true" becomes
                // "com.x".
                if (bundleSymbolicName.indexOf(";") >= 0)
                    bundleSymbolicName = bundleSymbolicName.substring(0, bundleSymbolicName.indexOf(";"));
                map_bundle.put(BUNDLE_SYMBOLICNAME, fixString(bundleSymbolicName));
            }
            
            String version = attrs.getValue("Bundle-Version");
            if (version != null) {
                map_bundle.put(VERSION, fixString(version));
            }
        }
        
		IPreferenceStore preferenceStore = BdePlugin.getDefault().getPreferenceStore();

        String nameFormat = null;
        // Every type other than BUNDLE_JAR_TYPE uses the JXE pattern and preference.
        if (type == IInstallBundleConstants.BUNDLE_JAR_TYPE) {
            if (preferenceStore == null)
                nameFormat = DEFAULT_JAR_EXPORTNAMEFORMAT;
            else
                nameFormat = preferenceStore.getString(ExportPreferenceConstants.PREF_JAR_NAME_FORMAT);
        } else {
            if (preferenceStore == null)
                nameFormat = DEFAULT_JXE_EXPORTNAMEFORMAT;
            else
                nameFormat = preferenceStore.getString(ExportPreferenceConstants.PREF_JXE_NAME_FORMAT);
        }
        String exportName = null;

        if (type == IInstallBundleConstants.BUNDLE_JAR_TYPE) {
            exportName = bind(nameFormat, map_bundle);
        } else if (type ==IInstallBundleConstants.BUNDLE_JXE_BIG_TYPE) {
            map_bundle.put(ENDIAN, "be");
            exportName = bind(nameFormat, map_bundle);
        } else {
            map_bundle.put(ENDIAN, "le");
            exportName = bind(nameFormat, map_bundle);
        }

        if (type == IInstallBundleConstants.BUNDLE_JAR_TYPE) {
            // Example with the default patterns, symbolic name com.x and version 1.0.0: a JAR
            // gives "com.x_1.0.0.jar" and a little-endian JXE gives "com.x_1.0.0_le.jxe".
            exportName += ".jar";
        } else {
            exportName += ".jxe";
        }
        return exportName;
    }

}
