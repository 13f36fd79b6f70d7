package com.ibm.pvc.txncontainer.internal.osgi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.MissingResourceException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The <code>LogTracker</code> class tracks the <code>LogService</code>
 * provide by the OSGi container.  It uses a ServiceTracker to track
 * the LogService using the "org.osgi.service.log.LogService" string.
 */
public class LogTracker extends ServiceTracker {

  /** The class name for the OSGi LogService. */
  private static final String logServiceClass = "org.osgi.service.log.LogService";

  /**
   * Tracks the log Service.
   *  
   * @param context used to get the service reference.
   */
  public LogTracker(BundleContext context) {
    // There is no customizer, so the tracked objects are the LogService instances themselves.
    super(context, logServiceClass, null);
    // Opened at once so services that are already registered are tracked. The owner must call
    // close when it is done.
    open();
  }
  
  /**
   * @return an array of LogService OSGi services.  If there are no log
   * services available, then a MissingResourceException is throws.
   * @throws MissingResourceException if log services are not available.
   */
  public LogService[] getLogServices()
  {
    Collection logServices = new ArrayList();
    ServiceReference[] references = getServiceReferences();
    // ServiceTracker returns null rather than an empty array when nothing is tracked.
    if (references == null) {
      throw new MissingResourceException("No log service available",
                                         logServiceClass,
                                         "");
    }
    
    for (int i = 0; i < references.length; i++) {
      LogService service = (LogService)getService(references[i]);
      // A service can go away between listing its reference and fetching it; such null entries are
      // skipped.
      if (service != null) {
        logServices.add(service);
      }
    }
    
    LogService[] logServicesArray = (LogService[])logServices.toArray(
                                                 new LogService[0]);
    // Also thrown when every listed service has vanished, so callers never receive an empty array.
    if (logServicesArray.length == 0) {
      throw new MissingResourceException("No log service available",
                                         logServiceClass,
                                         "");
    }
    
    return logServicesArray;
  }
}
