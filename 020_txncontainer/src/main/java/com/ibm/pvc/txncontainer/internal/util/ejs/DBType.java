/*
 * Turns a database name from configuration into one of five shared DBType instances, ignoring
 * case, and prints it back through toString. Two inputs lead to the same instance: "cloudscape"
 * and "derby" both give DERBY, so DERBY.toString() returns "derby" whichever spelling was read.
 * Unknown names raise IllegalArgumentException.
 */
package com.ibm.pvc.txncontainer.internal.util.ejs;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

/**
 * Internal use only. Not API
 */

/**
 * The class DBType
 * represents named database types.
 * The class uses the pseudo-enumerated type style.
 */
public class DBType {

    /**
     * This spelling is accepted only as input. No constant is built from it, so toString never
     * returns it.
     */
    private static final String STRING_CLOUDSCAPE = "cloudscape";
    private static final String STRING_DB2        = "db2";
    private static final String STRING_DB2E       = "db2e";
    private static final String STRING_DB2J       = "db2j";
    private static final String STRING_DERBY      = "derby";
    private static final String STRING_NONE       = "none";

    private static Message message = Message.getInstance();

    /**
     * Private so instances exist only as the constants below and can be compared with ==.
     */
    private DBType(String toStringName)
    {
        _toStringName = toStringName;
    }

    public String toString()
    {
        return _toStringName;
    }

    public static DBType fromString(String databaseTypeString)
    {
        DBType retVal = null;
        String lowerCaseString = databaseTypeString.toLowerCase();
        // For example, "CloudScape" lower-cases to "cloudscape", matches here and yields DERBY.
        if (STRING_CLOUDSCAPE.equals(lowerCaseString)) {
            retVal = DERBY;
        } else if (STRING_DB2.equals(lowerCaseString)) {
            retVal = DB2;
        } else if (STRING_DB2E.equals(lowerCaseString)) {
            retVal = DB2e;    
        } else if (STRING_DB2J.equals(lowerCaseString)) {
            retVal = DB2j;
        } else if (STRING_DERBY.equals(lowerCaseString)) {
            retVal = DERBY;
        } else if (STRING_NONE.equals(lowerCaseString)) {
            retVal = NONE;
        } else {
            // Unrecognized input, such as "db3", ends here, and the message quotes the text as it
            // was passed in.
            throw new IllegalArgumentException(message.getString(MID.UNK_DB_TYPE, databaseTypeString));
        }
        return retVal;
    }

    // Instance Data

    private String _toStringName = null;

    // Constants

    public static final DBType DB2     = new DBType(STRING_DB2);
    public static final DBType DB2e    = new DBType(STRING_DB2E);
    public static final DBType DB2j    = new DBType(STRING_DB2J);
    public static final DBType DERBY   = new DBType(STRING_DERBY);
    public static final DBType NONE    = new DBType(STRING_NONE);
}
