package com.ibm.pvc.txncontainer.internal.osgi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Handles activation and deactivation of the bundle.
 * 
 */
public class EEJBActivator implements BundleActivator {

  /**
   * Method called when the bundle is started. Save the bundle context and
   * start tracking the log services.
   */
  public void start(BundleContext context) throws Exception {
    // The tracker opens itself in its constructor, so logging through the OSGi LogService is
    // possible as soon as start returns.
    _bundleContext = context;
    _logServiceTracker = new LogTracker(context);

  }

  /**
   * Method called when the bundle is stopped. Unset reference to bundle
   * context and close the log tracker.
   */
  public void stop(BundleContext context) {
    // getBundleContext and getLogTracker return null from here on until the bundle is started
    // again.
    _bundleContext = null;
    _logServiceTracker.close();
    _logServiceTracker = null;
  }

  /**
   * @return null if bundle context is not set.
   */
  public static BundleContext getBundleContext() {
    return _bundleContext;
  }

  /**
   * @return null if the bundle is not started.
   */
  public static LogTracker getLogTracker() {
    return _logServiceTracker;
  }

  /**
   * Static, so every caller in the bundle shares one context and one tracker, both set only
   * between start and stop.
   */
  private static BundleContext   _bundleContext      = null;
  private static LogTracker _logServiceTracker = null;

} // EEJBActivator
