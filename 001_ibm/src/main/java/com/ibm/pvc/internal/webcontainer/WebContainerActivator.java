/*
 * Bundle activator that keeps the BundleContext and a WebContainerConfig for the container
 * classes. While the bundle runs it tracks the SAXParserFactory service through an
 * XMLParserServiceTracker customizer.
 */
package com.ibm.pvc.internal.webcontainer;

import com.ibm.pvc.internal.webcontainer.trackers.XMLParserServiceTracker;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class WebContainerActivator implements BundleActivator {

	protected ServiceTracker xmlParserTracker;
	
	/**
	 * Read by VirtualHost, which copies it when constructed.
	 */
	public BundleContext context;
	public WebContainerConfig config;

	static Class saxParserFactoryClass = null;
	
    public void start(BundleContext bc) throws Exception {
    	
        /* keep the context for later use */
    	context = bc;
    	
    	config = new WebContainerConfig(this);
    	
        if (saxParserFactoryClass == null) {
        	try {
            	saxParserFactoryClass = Class.forName("javax.xml.parsers.SAXParserFactory");
            } catch (ClassNotFoundException e) {
            	throw new NoClassDefFoundError(e.getMessage());
            }
        } 
        //track the SAX parser factory service
        xmlParserTracker = new ServiceTracker(bc, saxParserFactoryClass.getName(), new XMLParserServiceTracker(this));
        xmlParserTracker.open();
    }

    /**
     * Closing the tracker ends service tracking; config is cleared but context stays set.
     */
    public void stop(BundleContext bc) throws Exception {
        xmlParserTracker.close();
        config=null;
    }

    public ServiceTracker getXmlParserTracker() {
		return xmlParserTracker;
	}
}
