/*
 * Parses the disconnected-client connectivity setting into one of three shared instances (NONE,
 * CLIENT or SERVER), ignoring case, and gives the lower-case name back from toString.
 */
package com.ibm.pvc.txncontainer.internal.util.ejs;

/**
 * The class DiscoMode
 * represents possible modes of connectivity of
 * disconnected clients to the server.
 * The class uses the pseudo-enumerated type style.
 */
public class DiscoMode {

    private static final String STRING_NONE   = "none";
    private static final String STRING_CLIENT = "client";
    private static final String STRING_SERVER = "server";

    private DiscoMode(final String toStringName)
    {
        _toStringName = toStringName;
    }

    public String toString()
    {
        return _toStringName;
    }

    public static DiscoMode fromString(final String discoModeString)
    {
        DiscoMode retVal = null;
        // Lower-casing makes "Server" and "SERVER" both select SERVER. A null argument throws
        // NullPointerException here.
        String lowerCaseString = discoModeString.toLowerCase();
        if (STRING_NONE.equals(lowerCaseString)) {
            retVal = NONE;
        } else if (STRING_CLIENT.equals(lowerCaseString)) {
            retVal = CLIENT;
        } else if (STRING_SERVER.equals(lowerCaseString)) {
            retVal = SERVER;
        } else {
            // Unlike the other parsers in this package, this message is fixed English text rather
            // than one looked up in the Message catalog.
            throw new IllegalArgumentException(
              "Unknown disconnected mode: " + discoModeString);
        }
        return retVal;
    }

    // Instance Data

    private String _toStringName = null;

    // Constants

    public static final DiscoMode NONE   = new DiscoMode(STRING_NONE);
    public static final DiscoMode CLIENT = new DiscoMode(STRING_CLIENT);
    public static final DiscoMode SERVER = new DiscoMode(STRING_SERVER);
}
