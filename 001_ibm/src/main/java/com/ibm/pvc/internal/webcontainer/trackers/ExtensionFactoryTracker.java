package com.ibm.pvc.internal.webcontainer.trackers;

import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.wsspi.webcontainer.extension.ExtensionFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Hands each ExtensionFactory service (such as the JSF bundle's) to the web container, whose web applications
 * deployed from then on get a processor from it; takes it back when the service goes.
 */
public class ExtensionFactoryTracker implements ServiceTrackerCustomizer {

    private BundleContext context;

    public ExtensionFactoryTracker(BundleContext context) {
        this.context = context;
    }

    public Object addingService(ServiceReference reference) {
        ExtensionFactory factory = (ExtensionFactory) context.getService(reference);
        if (factory != null) {
            WebContainer.addExtensionFactory(factory);
        }
        return factory;
    }

    public void modifiedService(ServiceReference reference, Object service) {
    }

    public void removedService(ServiceReference reference, Object service) {
        WebContainer.removeExtensionFactory((ExtensionFactory) service);
        context.ungetService(reference);
    }
}
