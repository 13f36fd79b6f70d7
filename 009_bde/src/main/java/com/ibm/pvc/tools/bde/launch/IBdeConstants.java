/*
 * Defines the attribute keys for a runtime's host name, port and debug port, plus the default
 * client port and host name values used by BDE launch configurations.
 */
package com.ibm.pvc.tools.bde.launch;

/**
 * This interface defines constants used by BDE launch configurations.
 * 
 */
public interface IBdeConstants {
  public static final String RUNTIME_HOSTNAME = "com.ibm.pvc.tools.bde.ui.launch.runtime_hostname";
  public static final String RUNTIME_PORT = "com.ibm.pvc.tools.bde.ui.launch.runtime_port";
  public static final String RUNTIME_DEBUG_PORT = "com.ibm.pvc.tools.bde.ui.launch.runtime_debug_port";
  public static final String RUNTIME_DEFAULT_CLIENT_PORT = "8777";
  public static final String RUNTIME_DEFAULT_CLIENT_HOSTNAME = "localhost";
}
