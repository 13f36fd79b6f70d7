package com.ibm.pvc.internal.webcontainer.trackers;

import com.ibm.pvc.internal.webcontainer.WebContainerActivator;

import javax.xml.parsers.SAXParserFactory;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Tracks the web application services (WebApplication, and the legacy WebApplicationService) while the web
 * container runs on the given parser factory.
 */
public class WebApplicationServiceTracker implements ServiceTrackerCustomizer {

    private WebContainerActivator activator;
    private SAXParserFactory parserFactory;

    public WebApplicationServiceTracker(WebContainerActivator activator, SAXParserFactory parserFactory) {
        this.activator = activator;
        this.parserFactory = parserFactory;
    }

    public Object addingService(ServiceReference reference) {
        return activator.context.getService(reference);
    }

    public void modifiedService(ServiceReference reference, Object service) {
    }

    public void removedService(ServiceReference reference, Object service) {
        activator.context.ungetService(reference);
    }
}
