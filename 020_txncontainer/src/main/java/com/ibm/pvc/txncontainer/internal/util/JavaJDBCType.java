/*
 * Type-safe enumeration of four values, DIRECT, WRAPPER, CHAR2STRING and UNKNOWN, each a shared
 * constant built by the private constructor, so callers can compare instances with ==. fromString
 * maps text to one of these constants, and toString gives back the lowercase name, so the two
 * round-trip.
 */
package com.ibm.pvc.txncontainer.internal.util;

public class JavaJDBCType
{
    private JavaJDBCType(String toStringName)
    {
        _toStringName = toStringName;
    }

    public String toString()
    {
        return _toStringName;
    }

    public static JavaJDBCType fromString(String javaJDBCTypeString)
    {
        JavaJDBCType retVal = null;

        // Matching ignores case, so "Wrapper" and "WRAPPER" both give WRAPPER; a null argument
        // fails here with NullPointerException.
        String lowerCaseString = javaJDBCTypeString.toLowerCase();
        if ("direct".equals(lowerCaseString))
            retVal = DIRECT;
        else
        if ("wrapper".equals(lowerCaseString))
            retVal = WRAPPER;
        else
        if ("char2string".equals(lowerCaseString))
            retVal = CHAR2STRING;
        else 
        if ("unknown".equals(lowerCaseString))
            retVal = UNKNOWN;
        else
        throw new IllegalArgumentException("Unknown java-jdbc type: " + javaJDBCTypeString);
        return retVal;
    }

    // Implementation

    private String _toStringName = null;
    private static final String STRING_DIRECT     = "direct";
    private static final String STRING_WRAPPER    = "wrapper";
    private static final String STRING_CHAR2STRING    = "char2string";
    private static final String STRING_UNKNOWN    = "unknown";
    /**
     * Each constant holds the same lowercase name that fromString compares against, which keeps
     * toString and fromString consistent.
     */
    public  static final JavaJDBCType DIRECT = new JavaJDBCType(STRING_DIRECT);
    public  static final JavaJDBCType WRAPPER = new JavaJDBCType(STRING_WRAPPER);
    public  static final JavaJDBCType CHAR2STRING = new JavaJDBCType(STRING_CHAR2STRING);
    public  static final JavaJDBCType UNKNOWN = new JavaJDBCType(STRING_UNKNOWN);    
}
