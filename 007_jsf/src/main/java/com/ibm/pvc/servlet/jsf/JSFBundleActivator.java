package com.ibm.pvc.servlet.jsf;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

/**
 * Manages the activation and deactivation of the JSF bundle, and
 * registers the jsf service. 
 *
 */
public class JSFBundleActivator implements BundleActivator {
	
    private BundleContext context;
    protected ServiceRegistration jsfservice;
    
    
    /**
     * Registers the JSF service when the bundle is started.
     * 
     */
    public void start(BundleContext bundleContext) throws Exception {
		
        // Must be set before registerJsfService, which registers through this context.
        this.context = bundleContext;
        registerJsfService();
    }
	
    
    /**
     * Unregisters the JSF service when the bundle is stopped.
     * 
     */
    public void stop(BundleContext bundleContext) throws Exception {
		
        if (jsfservice != null) {
            jsfservice.unregister();
            // Cleared so a repeated stop does not unregister twice, which OSGi rejects with
            // IllegalStateException.
            jsfservice = null;
        }
        
        this.context = null;
    }
    
    
	/**
	 * Registers the JSF extension factory service.
	 */
    private void registerJsfService()
    {
        Hashtable props = new Hashtable(7);
        
        props.put(Constants.SERVICE_VENDOR, "IBM");
        props.put(Constants.SERVICE_DESCRIPTION, "JSF Extension Factory Service - IBM Implementation");
        // The static cache means the class is looked up at most once per loading of this
        // activator.
        Class cls = extensionFactoryClass;
        if (cls == null)
        {
            try
            {
                cls = Class.forName("com.ibm.wsspi.webcontainer.extension.ExtensionFactory");
            }
            catch (ClassNotFoundException e)
            {
                // Rethrown as an Error, so a missing ExtensionFactory class fails bundle start
                // instead of registering without it.
                throw new NoClassDefFoundError(e.getMessage());
            }
            extensionFactoryClass = cls;
        }
        // The service PID is the interface class name.
        props.put(Constants.SERVICE_PID, cls.getName());

        // Create and register the factory with the bundle class loader as the context class loader.
        Thread thread = Thread.currentThread();
        ClassLoader origCl = thread.getContextClassLoader();
        thread.setContextClassLoader(getClass().getClassLoader());
        com.ibm.ws.jsf.extprocessor.JSFExtensionFactory factory = new com.ibm.ws.jsf.extprocessor.JSFExtensionFactory();
        cls = extensionFactoryClass;
        if (cls == null)
        {
            try
            {
                cls = Class.forName("com.ibm.wsspi.webcontainer.extension.ExtensionFactory");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            extensionFactoryClass = cls;
        }
        // Registered under the ExtensionFactory class name; the returned registration is kept so
        // stop can withdraw it.
        jsfservice = this.context.registerService
        (cls.getName(), factory, props);
        thread.setContextClassLoader(origCl); 
    }

	/** Cached Class for com.ibm.wsspi.webcontainer.extension.ExtensionFactory. */
    static Class extensionFactoryClass;

}
