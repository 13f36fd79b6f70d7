/*
 * Loads a resource bundle named after this class once, when the class is initialized, and looks up
 * strings in it by key. It can optionally fill the placeholders in those strings with arguments.
 */
package com.ibm.pvc.tools.txn.ant.actions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME;
  private static final ResourceBundle RESOURCE_BUNDLE;
  static Class messagesClass;

  static {
    // The class is resolved by name once and kept in messagesClass. If the lookup fails, the
    // ClassNotFoundException becomes a NoClassDefFoundError.
    Class clazz = messagesClass;
    if (clazz ==null) {
      try {
        clazz = Class.forName("com.ibm.pvc.tools.txn.ant.actions.Messages");//$NON-NLS-1$
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      messagesClass = clazz;
    }
    BUNDLE_NAME = clazz.getName();
    // If no bundle has this name, getBundle throws during class initialization, so the first use
    // of Messages fails.
    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
  }

  private Messages() {
    // Do not instantiate
  }

  /**
   * @param key
   * @return String
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back wrapped in exclamation marks, so key "a.b" gives "!a.b!" and the
      // gap shows in the text.
      return '!' + key + '!';
    }
  }
  
  public static String getFormattedString(String key, String[] args) {
    // MessageFormat fills {0}, {1} and so on from args in order. A missing key still yields its
    // !key! text.
    return MessageFormat.format(getString(key), args);
  }

  
  public static String getFormattedString(String key, String arg) {
    return getFormattedString(key, new String[] {arg});
  }

}
