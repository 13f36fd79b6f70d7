/*
 * Looks up string values by name in a Hashtable, which is either given directly or built from
 * name=value arguments; the two-argument getValue returns the default when the name is absent.
 */
package com.ibm.pvc.txncontainer.internal.tools.codegen;

import java.io.Serializable;
import java.util.Hashtable;

public class HashtableNVPGetter implements NVPGetter, Serializable {
    public HashtableNVPGetter(String[] astrArgs) {
    this(new Hashtable());
    for (int i = 0; i < astrArgs.length; i++) {
        String strArg = astrArgs[i];
        // The split is at the first '=', so "a=b=c" gives name "a" and value "b=c"; arguments
        // without '=' are skipped, and a repeated name keeps its last value.
        int ichEquals = strArg.indexOf("=");
        if (ichEquals != -1) {
        String strName = strArg.substring(0, ichEquals);
        String strValue = strArg.substring(ichEquals+1);
        ht.put(strName, strValue); } }
    }

    public HashtableNVPGetter(Hashtable ht) {
    this.ht = ht;
    }

    public String getValue(String strName) {
    return (String) ht.get(strName);
    }

    public String getValue(String strName, String strDefault) {
    String str = getValue(strName);
    return (str == null ? strDefault : str);
    }

    protected void put(String name, String value) {
    ht.put(name, value);
    }

    public String toString() {
        return ht.toString();
    }
    private Hashtable ht = new Hashtable();
}
