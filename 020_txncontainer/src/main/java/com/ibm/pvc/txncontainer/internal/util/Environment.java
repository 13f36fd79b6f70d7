/*
 * Chooses one EnvDispatcher implementation when the class loads, by checking whether Thread has
 * getContextClassLoader, then loads and instantiates that class reflectively. getEnvDispatcher
 * hands out this one shared instance. A failure only prints to stderr, which leaves the dispatcher
 * null, so every later getEnvDispatcher call throws IllegalStateException.
 */
package com.ibm.pvc.txncontainer.internal.util;

public class Environment {

  static {
    String envDispatcherClassName = null;
    /*
     * if Thread.getContextClassLoader() is available then load
     * EnvDispatcherJ2SE, otherwise load EnvDispatcherGwp.
     */
    try {
      Class clazz = Thread.class;
      clazz.getMethod("getContextClassLoader");
      envDispatcherClassName = "com.ibm.pvc.txncontainer.internal.util.EnvDispatcherJ2SE";
    } catch (NoSuchMethodException nse) {
      envDispatcherClassName = "com.ibm.pvc.txncontainer.internal.util.EnvDispatcherGwp";
    } catch (Exception e) {
      System.err.println("**** Class.getMethod(): " + e);
    }

    if (envDispatcherClassName != null) {
      try {
        Class clazz = Class.forName(envDispatcherClassName, true, Environment.class.getClassLoader());
        _dispatcher = (EnvDispatcher) clazz.newInstance();
      } catch (Exception e) {
        System.err.println("*** Could not load EnvDispatcher implementation: " + e);
      }
    }
  }

  public static EnvDispatcher getEnvDispatcher() {
    if (_dispatcher == null) {
      throw new IllegalStateException("No environment dispatcher available");
    }
    return _dispatcher;
  }

  /**
   * Has no initializer because it is declared after the static block, where an explicit "= null"
   * would run later and erase the loaded dispatcher.
   */
  private static EnvDispatcher _dispatcher;
}
