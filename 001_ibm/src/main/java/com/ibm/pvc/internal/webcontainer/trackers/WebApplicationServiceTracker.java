package com.ibm.pvc.internal.webcontainer.trackers;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.webapp.BundleDeployedModule;
import com.ibm.ws.webcontainer.exception.WebAppNotLoadedException;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.ServiceReference;
import org.osgi.service.webapplication.WebApplication;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Tracks the web application services (WebApplication, and the legacy WebApplicationService) while the web
 * container runs on the given parser factory.
 */
public class WebApplicationServiceTracker implements ServiceTrackerCustomizer {

    private static TraceComponent tc = Tr.register(WebApplicationServiceTracker.class, "Web Container", //$NON-NLS-1$
            "com.ibm.pvc.webcontainer.resources.messages"); //$NON-NLS-1$

    private WebContainerActivator activator;
    private SAXParserFactory parserFactory;

    public WebApplicationServiceTracker(WebContainerActivator activator, SAXParserFactory parserFactory) {
        this.activator = activator;
        this.parserFactory = parserFactory;
    }

    /**
     * A web application service whose bundle declares no web application by the extension point (those are
     * deployed on their first request) is deployed now, at its "webapp.context" and "webapp.content.location".
     */
    public Object addingService(ServiceReference reference) {
        Object service = activator.context.getService(reference);
        String contextRoot = (String) reference.getProperty("webapp.context"); //$NON-NLS-1$
        IExtension[] declared = Platform.getExtensionRegistry().getExtensions(reference.getBundle().getSymbolicName());
        for (int i = 0; i < declared.length; i++)
            if ("com.ibm.pvc.webcontainer.application".equals(declared[i].getExtensionPointUniqueIdentifier())) //$NON-NLS-1$
                return service;
        if (service instanceof WebApplication && contextRoot != null) {
            try {
                WebContainer.getWebContainer(null).addWebApplication(new BundleDeployedModule(activator, (WebApplication) service,
                        reference.getBundle(), contextRoot, (String) reference.getProperty("webapp.content.location"), parserFactory), true); //$NON-NLS-1$
            } catch (WebAppNotLoadedException e) {
                Tr.error(tc, "ERROR_WEB_APPLICATION_NOT_LOADED", contextRoot); //$NON-NLS-1$
            }
        }
        return service;
    }

    public void modifiedService(ServiceReference reference, Object service) {
    }

    public void removedService(ServiceReference reference, Object service) {
        activator.context.ungetService(reference);
    }
}
