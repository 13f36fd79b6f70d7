/*
 * Maps the five bean-kind strings accepted in descriptors to one shared instance each, so callers
 * can compare kinds with == and print them back with toString. fromString lower-cases its input
 * before matching, so "CMP" and "cmp" both give CMP. Any other text raises
 * IllegalArgumentException with a localized message.
 */
package com.ibm.pvc.txncontainer.internal.util.ejs;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

/**
 * Internal use only. Not API
 */

/**
 * The class BeanType
 * represents bean types (bmp, cmp, ssb, sfsb, message-driven).
 * The class uses the pseudo-enumerated type style.
 */
public class BeanType {

    private static final String STRING_BMP = "bmp";
    private static final String STRING_CMP = "cmp";
    private static final String STRING_SSB = "ssb";
    private static final String STRING_SFSB = "sfsb";

    private static final String STRING_MDB = "message-driven";

    /**
     * Private so that the five constants below are the only instances, which is what makes
     * identity comparison valid.
     */
    private BeanType(final String toStringName) {
        _toStringName = toStringName;
    }

    public String toString() {
        return _toStringName;
    }

    public static BeanType fromString(final String beanTypeString) {
        BeanType retVal = null;
        // A null argument fails here with NullPointerException before any matching happens.
        String lowerCaseString = beanTypeString.toLowerCase();
        if (STRING_BMP.equals(lowerCaseString)) {
            retVal = BMP;
        } else if (STRING_CMP.equals(lowerCaseString)) {
            retVal = CMP;
        } else if (STRING_SSB.equals(lowerCaseString)) {
            retVal = SSB;
        } else if (STRING_SFSB.equals(lowerCaseString)) {
            retVal = SFSB;
        }  else if (STRING_MDB.equals(lowerCaseString)) {
            retVal = MDB;
        } else {
            // The message quotes the caller's original text, not the lower-cased copy.
            throw new IllegalArgumentException(message.getString(MID.UNK_BEAN_TYPE, beanTypeString));
        }
        return retVal;
    }


    // Instance Data

    private String _toStringName = null;

    // Constants

    public static final BeanType BMP = new BeanType(STRING_BMP);

    public static final BeanType CMP = new BeanType(STRING_CMP);

    public static final BeanType SSB = new BeanType(STRING_SSB);

    public static final BeanType SFSB = new BeanType(STRING_SFSB);

    public static final BeanType MDB = new BeanType(STRING_MDB);
    
    /**
     * This is read only when fromString rejects its input, so being initialized after the
     * constants does no harm.
     */
    private static Message message = Message.getInstance();

}
