package com.ibm.pvc.prefs.internal.eclipse.dm;

import com.ibm.osg.util.LogTracker;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator for this bundle. It registers an InventoryService
 * implementation during start, and removes it during stop.
 */
public class EPActivator implements BundleActivator {

  private ServiceRegistration registration = null;
  private static LogTracker logTracker = null;
  private EPInventoryServiceImpl service = null;
  /**
   * Kept across start and stop, so the class lookup runs only once while this class stays loaded.
   */
  static Class inventoryServiceClass;

  /**
   * The constructor.
   */
  public EPActivator() {
  }

  /**
   * This method is called when the bundle is ready to be started.
   * 
   * @param context
   *              the BundleContext provided by the framework
   *  
   */
  public void start(BundleContext context) throws Exception {
    // Created first, because the service and node classes log through getLogTracker().
    logTracker = new LogTracker(context, System.err);
    service = new EPInventoryServiceImpl();
    Class serviceClass = inventoryServiceClass;
    if (serviceClass == null) {
      try {
        serviceClass =
          Class.forName("com.ibm.pvc.osgiagent.core.InventoryService");
      } catch (ClassNotFoundException e) {
        // A missing InventoryService class becomes an error, so start fails instead of running
        // unregistered.
        throw new NoClassDefFoundError(e.getMessage());
      }
      inventoryServiceClass = serviceClass;
    }
    registration =
      context.registerService(serviceClass.getName(), service, null);
  }

  /**
   * This method is called when the bundle is stopped.
   * 
   * @param context
   *              the BundleContext provided by the framework
   *  
   */
  public void stop(BundleContext context) throws Exception {
    if (service != null) {
      // Tree nodes are removed before the service is unregistered, so no nodes from this bundle
      // stay in the DM tree.
      service.removeTreeNodes();
      service = null;
    }
    if (registration != null) {
      registration.unregister();
    }
    logTracker.close();
    logTracker = null;
  }

  /**
   * @return the LogTracker used by the Activator
   */
  public static LogTracker getLogTracker() {
    return logTracker;
  }

}
