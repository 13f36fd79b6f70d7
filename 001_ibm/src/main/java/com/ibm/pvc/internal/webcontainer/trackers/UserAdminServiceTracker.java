/*
 * Each arriving UserAdmin service replaces the one in the engine, so the latest one wins. On
 * removal the engine is cleared only if it still holds that service, so an earlier one leaving
 * does not clear a later one.
 */
package com.ibm.pvc.internal.webcontainer.trackers;

import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.security.UserAdminAuthEngine;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.useradmin.UserAdmin;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Feeds the UserAdmin service to the web container's authentication engine (the latest one to arrive); when
 * that one goes, the engine has none until another arrives.
 */
public class UserAdminServiceTracker implements ServiceTrackerCustomizer {

    private BundleContext context;

    public UserAdminServiceTracker(BundleContext context) {
        this.context = context;
    }

    private UserAdminAuthEngine getAuthEngine() {
        // The container's engine must be a UserAdminAuthEngine, or this cast fails.
        return (UserAdminAuthEngine) WebContainer.getAuthEngine();
    }

    public Object addingService(ServiceReference reference) {
        UserAdmin userAdmin = (UserAdmin) context.getService(reference);
        if (userAdmin != null) {
            synchronized (getAuthEngine()) {
                getAuthEngine().setUserAdmin(userAdmin);
            }
        }
        return userAdmin;
    }

    public void modifiedService(ServiceReference reference, Object service) {
    }

    public void removedService(ServiceReference reference, Object service) {
        // The engine's accessors synchronize on the engine too, so holding its lock makes this
        // check and clear one step that a concurrent addingService cannot split.
        synchronized (getAuthEngine()) {
            if (getAuthEngine().getUserAdmin() == service) {
                getAuthEngine().setUserAdmin(null);
            }
        }
        context.ungetService(reference);
    }
}
