/*
 * Gets and releases HttpSettingListener services through the activator's bundle context, adding no
 * other behavior.
 */
package com.ibm.pvc.internal.webcontainer.trackers;

import com.ibm.pvc.internal.webcontainer.WebContainerActivator;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Tracks the HttpSettingListener services while the web container runs.
 */
public class HttpSettingListenerTracker implements ServiceTrackerCustomizer {

    private WebContainerActivator activator;

    public HttpSettingListenerTracker(WebContainerActivator activator) {
        this.activator = activator;
    }

    public Object addingService(ServiceReference reference) {
        // The returned object is what the tracker holds for the service; a null return, when the
        // service is already gone, leaves it untracked.
        return activator.context.getService(reference);
    }

    public void modifiedService(ServiceReference reference, Object service) {
    }

    public void removedService(ServiceReference reference, Object service) {
        // Releases the use count that getService took in addingService.
        activator.context.ungetService(reference);
    }
}
