package com.ibm.pvc.jndi.internal.provider.java;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.spi.NamingManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

//===========================================================================
// Class Name: SPIBundleActivator
// Description: Register the InitialContextFactoryBuilder for the 'java' namespace.
//===========================================================================
public class SPIBundleActivator implements BundleActivator {
    // Class names for logging
    private static final String PKG = SPIBundleActivator.class.getPackage()
        .getName();
    private static final String CLASS = SPIBundleActivator.class.getName();
    
    // Trace log
    private static Logger _logger = Logger.getLogger(PKG);

    /**
     * The OSGi entry point for the plugin
     * 
     * This method should be called automatically by the runtime loader when
     * this plugin is loaded. When this is called, it registers the
     * InitialContextFactory builder with the <code>NamingManager</code>
     */
    public void start(BundleContext context) throws Exception {
        _logger.entering(CLASS, "start");

        // register the initial context factory builder with the NamingManager
        if (! NamingManager.hasInitialContextFactoryBuilder()) {
            _logger.logp(Level.FINE, CLASS, "start", "NamingManager does not have an InitialContextFactoryBuilder registered. Registering one now");
            // NamingManager accepts an initial context factory builder only once per JVM and
            // rejects a second one, so the check above keeps a restart or another provider's
            // builder from making this start fail.
            NamingManager
                    .setInitialContextFactoryBuilder(new InitialContextFactoryBuilderImpl());
            // The object factory builder is installed only in this branch, so it is never set when
            // another party already owns the initial context builder.
            NamingManager.setObjectFactoryBuilder(new ObjectFactoryBuilderImpl());
        }
        else {
            _logger.logp(Level.FINE, CLASS, "start", "NamingManager already has an InitialContextFactoryBuilder registered. Not attempting to register " + InitialContextFactoryBuilderImpl.class.getName());
        }
        
        _logger.exiting(CLASS, "start");
    }

    /**
     * When this plugin needs to be released, this method is called
     * 
     * This method will be called when OSGi needs to unload the plugin.
     */
    public void stop(BundleContext context) {
    }
}
