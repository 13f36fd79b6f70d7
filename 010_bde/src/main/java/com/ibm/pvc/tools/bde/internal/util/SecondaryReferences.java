package com.ibm.pvc.tools.bde.internal.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Conflicting package references with multiple plugins
 *
 */
public class SecondaryReferences {
    /**
     * Maps each package name to a Set of plug-in ids that provide it.
     */
    private HashMap map;
    
    public SecondaryReferences() {
        map = new HashMap();
    }
    
    /**
     * Add the pluginID as a provider of the package.
     * If the package is already registered, then add the pluginID to the list of providers
     * 
     * @param packageName
     * @param pluginID
     */
    public void put(String packageName, String pluginID) {
        // A plug-in id that is added twice for the same package is kept once, because the value is
        // a set.
        if (map.containsKey(packageName)) {
            ((Set)map.get(packageName)).add(pluginID);
        } else {
            Set value = new HashSet();
            value.add(pluginID);
            map.put(packageName, value);
        }
    }
    
    /**
     * remove this plugin from the list of providers for the package
     * 
     * @param packageName
     * @param pluginID
     */
    public void removePlugin(String packageName, String pluginID) {
        // The package key stays in place even when its set becomes empty, so containsPackage still
        // returns true afterwards.
        if (map.containsKey(packageName)) {
            ((Set)map.get(packageName)).remove(pluginID);
        }
    }
    
    /**
     * check if package is under consideration
     * 
     * @param packageName
     */
    public boolean containsPackage(String packageName) {
        return map.containsKey(packageName);
    }
    
    public String[] getPluginsFor(String packageName) {
        if (map.containsKey(packageName)) {
            // An unknown package gives an empty array rather than null.
            return (String[])((Set)map.get(packageName)).toArray(new String[0]);
        } else {
            return new String[0];
        }
    }
    
    public void copyPackageInto(SecondaryReferences otherRefs, String packageName) {
        // packageName must already be present; callers check containsPackage first, because a
        // missing key gives a null set here.
        Set otherSet = (Set)map.get(packageName);
        for (Object o : otherSet) {
            otherRefs.put(packageName, o.toString());
        }
    }
    
    public Iterator getPackagesIterator() {
        return map.keySet().iterator();
    }
    
    public String toString(String packageName) {
        // Produces "package,id1,id2", the format that addFromString reads back; the order of the
        // ids is not defined.
        StringBuffer result = new StringBuffer();
        result.append(packageName);
        Iterator i = ((Set)map.get(packageName)).iterator();
        while (i.hasNext()) {
            result.append(",").append(i.next().toString());
        }
        return result.toString();
    }
    
    public String addFromString(String s) {
        StringTokenizer tokenizer = new StringTokenizer(s, ",");
        // The first token is the package and the rest are plug-in ids, e.g. "a.b,p1,p2" adds p1
        // and p2 under "a.b". The input must not be empty, and a string with only a package adds
        // nothing.
        String packageName = tokenizer.nextElement().toString();
        while (tokenizer.hasMoreElements()) {
            put(packageName, tokenizer.nextElement().toString());
        }
        return packageName;
    }
}
