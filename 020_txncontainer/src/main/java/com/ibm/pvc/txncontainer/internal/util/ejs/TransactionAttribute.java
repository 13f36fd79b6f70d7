/*
 * Represents the six EJB transaction attributes as shared instances, each holding two names: the
 * descriptor spelling returned by toString, such as "RequiresNew", and a qualified Java name for
 * the constant, returned by getConstantName. fromString matches the spelling exactly, with case
 * significant, unlike the lower-casing parsers beside it. Any other text, including "required",
 * raises IllegalArgumentException.
 */
package com.ibm.pvc.txncontainer.internal.util.ejs;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

/**
 * Internal use and deferred use only. Not API.
 * 
 */

/**
 * The class TransactionAttribute
 * represents the set of EJB transaction attributes.
 * The class uses the pseudo-enumerated type style.
 */

public class TransactionAttribute {

    /**
     * These spellings are the only inputs fromString accepts, and they are also what toString
     * returns.
     */
    private static final String STRING_NOT_SUPPORTED = "NotSupported";
    private static final String STRING_SUPPORTS      = "Supports";
    private static final String STRING_REQUIRED      = "Required";
    private static final String STRING_REQUIRES_NEW  = "RequiresNew";
    private static final String STRING_MANDATORY     = "Mandatory";
    private static final String STRING_NEVER         = "Never";

    /**
     * Each of these must equal the name of the public field built from it, because getConstantName
     * joins it to the class name to name that field.
     */
    private static final String ENUM_NOT_SUPPORTED = "NOT_SUPPORTED";
    private static final String ENUM_SUPPORTS      = "SUPPORTS";
    private static final String ENUM_REQUIRED      = "REQUIRED";
    private static final String ENUM_REQUIRES_NEW  = "REQUIRES_NEW";
    private static final String ENUM_MANDATORY     = "MANDATORY";
    private static final String ENUM_NEVER         = "NEVER";

    

    private TransactionAttribute(String toStringName, String constantName)
    {
        _toStringName = toStringName;
        // getClass() here returns the class of the object under construction. For the constants
        // below this gives, for example,
        // com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute.REQUIRES_NEW.
        _constantName = getClass().getName() + "." + constantName;
    }

    public String toString()
    {
        return _toStringName;
    }


    public String getConstantName()
    {
        return _constantName;
    }

    public static TransactionAttribute fromString(String attributeString)
    {
        TransactionAttribute retVal = null;
        // equals is called on the constant, so a null argument matches nothing and falls through
        // to the final else branch instead of failing at this comparison.
        if (STRING_NOT_SUPPORTED.equals(attributeString)) {
            retVal = NOT_SUPPORTED;
        } else if (STRING_SUPPORTS.equals(attributeString)) {
            retVal = SUPPORTS;
        } else if (STRING_REQUIRED.equals(attributeString)) {
            retVal = REQUIRED;
        } else if (STRING_REQUIRES_NEW.equals(attributeString)) {
            retVal = REQUIRES_NEW;
        } else if (STRING_MANDATORY.equals(attributeString)) {
            retVal = MANDATORY;
        } else if (STRING_NEVER.equals(attributeString)) {
            retVal = NEVER;
        } else {
            throw new IllegalArgumentException(message.getString(MID.UNK_TXN_ATTR, attributeString));
        }
        return retVal;
    }

    // Instance Data

    private String _constantName = null;
    private String _toStringName = null;

    /**
     * Declared before the constants, though it is read only when fromString rejects its input.
     */
    private static Message message = Message.getInstance();

    // Constants

    public static final TransactionAttribute NOT_SUPPORTED = 
      new TransactionAttribute(STRING_NOT_SUPPORTED, ENUM_NOT_SUPPORTED);

    public static final TransactionAttribute SUPPORTS = 
      new TransactionAttribute(STRING_SUPPORTS, ENUM_SUPPORTS);

    public static final TransactionAttribute REQUIRED = 
      new TransactionAttribute(STRING_REQUIRED, ENUM_REQUIRED);

    public static final TransactionAttribute REQUIRES_NEW =
      new TransactionAttribute(STRING_REQUIRES_NEW, ENUM_REQUIRES_NEW);

    public static final TransactionAttribute MANDATORY =
      new TransactionAttribute(STRING_MANDATORY, ENUM_MANDATORY);

    public static final TransactionAttribute NEVER = 
      new TransactionAttribute(STRING_NEVER, ENUM_NEVER);

}
