/*
 * Looks up strings in a ResourceBundle and fills {n} placeholders in them. A key missing from the
 * bundle comes back as the key itself, and formatting then runs on that text, so a caller always
 * gets a string back. Placeholders are single digits, 0 to 9, each replaced by the matching
 * argument's toString().
 */
package com.ibm.pvc.txncontainer.internal.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BaseMessage {

   protected BaseMessage() {
   }
   
   public BaseMessage(String resourceBundleName) {
       messages = ResourceBundle.getBundle( resourceBundleName );
   }
    
   /**
    * Catching MissingResourceException means a missing entry appears as its raw key in the output
    * instead of raising an error.
    */
   public String getString(String key) {
   	try {
        return messages.getString( key );
   	} catch (MissingResourceException ex) {
   		return key;
   	}
    }

    public String getString(String key, String arg1) {
        return getString( key, new Object[] { arg1 } );
    }

    public String getString(String key, Object[] args) {
        String msg = getString( key );
        // A null argument array skips formatting, so braces in the message stay literal.
        if ( args == null ) {
            return msg;
        }
        return format( msg, args );
    }

    /**
     * Copies text up to each '{' and replaces "{d}" only when d is one digit below args.length.
     * Anything else, such as a "\{", an unclosed brace, "{}" or "{12}", is copied with its brace
     * kept, and scanning resumes just after it. Example: "Saw {0} at \{1}" with args {"x"} yields
     * "Saw x at \{1}", with the backslash kept. A null argument prints as "<null>".
     */
    protected String format(String template, Object[] args) {
        int len = template.length();
        StringBuffer result = new StringBuffer( len + 100 );
        int beginSearch = 0;
        int firstParm = -1;
        for (;;) {
            firstParm = template.indexOf( '{', beginSearch );
            if (firstParm == -1) {
                result.append( template.substring( beginSearch ) );
                break;
            }
            if ( firstParm != 0 && template.charAt( firstParm - 1 ) == '\\' ) {
                result.append( template.substring( beginSearch, firstParm + 1 ) );
                beginSearch = firstParm + 1;
                continue;
            }
            int ix = template.indexOf( '}', firstParm + 1 );
            // ix - firstParm > 2 rejects multi-character contents such as "{12}"; ix == firstParm
            // + 1 rejects "{}".
            if ( ix == -1 || ix - firstParm > 2 || ix == firstParm + 1 ) {
                result.append( template.substring( beginSearch, firstParm + 1 ) );
                beginSearch = firstParm + 1;
                continue;
            }
            char c = template.charAt( firstParm + 1 );
            int value = Character.digit( c, 10 );
            if ( value < 0 || value >= args.length ) {
                result.append( template.substring( beginSearch, firstParm + 1 ) );
                beginSearch = firstParm + 1;
                continue;
            }
            Object o = args[value];
            result.append( template.substring( beginSearch, firstParm ) );
            result.append( o == null ? "<null>" : o.toString() );
            beginSearch = ix+1;
        }
        return result.toString();
    }

   private ResourceBundle messages;
}
