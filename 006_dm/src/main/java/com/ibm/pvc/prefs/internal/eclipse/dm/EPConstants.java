/*
 * Holds the tree node names, the one accepted MIME type and the ACL strings that the node classes
 * and the inventory service use to build the preference tree.
 */
package com.ibm.pvc.prefs.internal.eclipse.dm;

/**
 * This interface holds the constants used by this bundle. 
 */
public interface EPConstants {

  /**
   * The only MIME type that addChild and leaf value writes accept; any other type fails with
   * status 415.
   */
  public static final String ALLOWED_MIME_TYPE = "text/plain";
  public static final String DM_ROOT_NODE = "Eclipse";
  public static final String DM_SECONDARY_ROOT_NODE = "Preferences";
  /**
   * The service gives the root nodes and the default scope Get only, and other scopes Get and Add,
   * with full access for their children.
   */
  public static final String ACL_STRING_TRAVERSE_ONLY = "Get=*";
  public static final String ACL_STRING_TRAVERSE_ADD = "Get=*&Add=*";
  public static final String ACL_STRING_FULL = "Get=*&Add=*&Replace=*&Delete=*";
}
