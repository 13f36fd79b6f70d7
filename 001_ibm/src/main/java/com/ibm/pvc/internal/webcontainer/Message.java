/*
 * Looks up text by key in a resource bundle that is loaded once, when the class initializes. It
 * fills MessageFormat placeholders from an argument array and prints the result to standard
 * output. Every print overload that takes arguments goes through getString(key, args).
 */
package com.ibm.pvc.internal.webcontainer;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Message
{
    /**
     * getBundle throws MissingResourceException if the bundle cannot be found, so a missing bundle
     * makes class initialization fail rather than any single lookup.
     */
    private static ResourceBundle messages = ResourceBundle.getBundle("com.ibm.pvc.webcontainer.resources.messages");
    
    public static String getString(String key) {
        try {
            return messages.getString(key);
        } catch (MissingResourceException e) {
            // A missing key is not treated as an error: the key itself is returned as the text.
            return key;
        }
    }
    
    public static String getString(String key, String arg) {
        return getString(key, new Object[] {arg});
    }
    
    public static String getString(String key, Object[] args) {
        String msg = getString(key);
        // Only a null array skips formatting. The single-argument overload always builds an array,
        // so its text is formatted even when arg is null. With {"a"}, "File {0} missing" becomes
        // "File a missing".
        if (args == null) { return msg; }
        MessageFormat fmt = new MessageFormat(msg);
        return fmt.format(args);
  
    }
    
    public static void print(String key) {
        System.out.println(getString(key));
    }
    
    public static void printlnString(String s) {
        System.out.println(s);
    }
    
    public static void printString(String s) {
        System.out.print(s);
    }
    
    public static void print(String key, String arg) {
        print(key, new Object[] {arg});
    }
    
    public static void print(String key, String arg1, String arg2) {
        print(key, new Object[] {arg1, arg2});
    }

    public static void print(String key, Object[] args) {
        System.out.println(getString(key, args));
    }
}
