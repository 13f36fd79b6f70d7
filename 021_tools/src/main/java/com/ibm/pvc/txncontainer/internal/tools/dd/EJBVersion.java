/*
 * Type-safe enumeration of the two supported EJB deployment-descriptor versions. The constructor
 * is private, so EJB_1_1 and EJB_2_0 are the only instances and callers can compare them with ==.
 * A version is looked up either from a version string or from a doctype system id, and emitDD
 * writes the matching DOCTYPE declaration back out.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

public class EJBVersion
{
    private EJBVersion(String toStringName)
    {
        _toStringName = toStringName;
    }

    public String toString()
    {
        return _toStringName;
    }

    public static EJBVersion fromString(String ejbVersionString)
    {
        EJBVersion retVal = null;
        // Matching is case-insensitive because the input is lowercased first, so "EJB1.1" maps to
        // EJB_1_1; anything else throws.
        String lowerCaseString = ejbVersionString.toLowerCase();
        if (STRING_EJB_1_1.equals(lowerCaseString)) {
            retVal = EJB_1_1;
        }
        else if (STRING_EJB_2_0.equals(lowerCaseString)) {
            retVal = EJB_2_0;
        }
        else {
            throw new IllegalArgumentException(message.getString(MID.UNK_EJB_VERSION, ejbVersionString));
        }
        return retVal;
    }

    public static EJBVersion fromDTDURL(String dtdURL)
    {
        EJBVersion retVal = null;
        // An exact, case-sensitive comparison with no normalisation, so any other spelling of the
        // URL throws.
        if (STRING_EJB_1_1_DTD.equals(dtdURL)) {
            retVal = EJB_1_1;
        }
        else if (STRING_EJB_2_0_DTD.equals(dtdURL)) {
            retVal = EJB_2_0;
        }
        else {
            throw new IllegalArgumentException(message.getString(MID.UNK_DTD_URL, dtdURL));
        }
        return retVal;
    }

    public void emitDD(StringBuffer buf)
    {
        // Chooses by _toStringName, then writes the public DOCTYPE, a newline, the matching system
        // id in double quotes and the closing bracket.
        if (STRING_EJB_1_1.equals(_toStringName)) {
            buf.append(EJB_11_DOCTYPE);
            buf.append("\n");
            buf.append('"');
            buf.append(STRING_EJB_1_1_DTD);
            buf.append('"');
            buf.append(">\n");
        }
        else if (STRING_EJB_2_0.equals(_toStringName)) {
            buf.append(EJB_20_DOCTYPE);
            buf.append("\n");
            buf.append('"');
            buf.append(STRING_EJB_2_0_DTD);
            buf.append('"');
            buf.append(">\n");
        }
        else {
            // Both constants match a branch above; this only guards a name outside the two.
            throw new IllegalStateException(message.getString(MID.UNK_INTERNAL_EJB_VERSION, _toStringName));
        }
    }

    private String _toStringName = null;

    private static final String STRING_EJB_1_1 = "ejb1.1";
    private static final String STRING_EJB_2_0 = "ejb2.0";

    /**
     * The only two instances; fromString and emitDD depend on their names being exactly these
     * lowercase strings.
     */
    public static final EJBVersion EJB_1_1 = new EJBVersion(STRING_EJB_1_1);
    public static final EJBVersion EJB_2_0 = new EJBVersion(STRING_EJB_2_0);

    private static final String EJB_20_DOCTYPE = "<!DOCTYPE ejb-jar PUBLIC\n\"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\"";
    private static final String EJB_11_DOCTYPE = "<!DOCTYPE ejb-jar PUBLIC\n\"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\"";

    public static final String STRING_EJB_1_1_DTD = "http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd";
    public static final String STRING_EJB_2_0_DTD = "http://java.sun.com/dtd/ejb-jar_2_0.dtd";

    private static Message message = Message.getInstance();
}
