package com.ibm.pvc.txncontainer;

import com.ibm.pvc.txncontainer.internal.osgi.EJBInitializer;
import com.ibm.pvc.txncontainer.internal.util.CannotProceedException;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for PVC EJB bundles. This class reads the property file in the
 * OSGi plugin JAR under META-INF and initializes the EJBs declared there.
 */
public class GenericActivator implements BundleActivator {

    /**
     * The constructor.
     */
    public GenericActivator() {
        super();
    }

    /**
     * This method is called upon plug-in activation.
     * <br>This method will dynamically setup the runtime for each of the EJBs declared 
     * in META-INF/ejb-jar.properties.
     * 
     */
    public void start(BundleContext context)  {
        InputStream is = null;
        Properties ejbProperties = null;

        // Any failure here is wrapped in CannotProceedException, including a missing properties
        // file, where getResource returns null and openStream then throws NullPointerException.
        try {
            // Get EJB properties
            is = context.getBundle().getResource("META-INF/ejb-jar.properties").openStream();
            ejbProperties = new Properties();
            ejbProperties.load(is);
            is.close();

        } catch (Throwable t) {
            throw new CannotProceedException(message.getString(MID.ERR_NO_DD_PROPERTIES), t);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        try {
            // Initialize EJBs
            homeToken = EJBInitializer.initializeEJBs(ejbProperties);
        } catch (Throwable t) {
            Bundle bundle = context.getBundle();
            throw new CannotProceedException(message.getString(MID.ERR_REGISTERING_EJB_HOMES, 
               bundle.getLocation()), t);
        }
        
        if (_logDebug)
        	_logger.log(LogPriority.DEBUG, "EJB Bundle started");
    }

    /**
     * This method is called when the plug-in is stopped.
     * <br> EJB References held by this activator are released
     * 
     */
    public void stop(BundleContext context) {
        // Nothing is uninitialized if start never got this far. homeToken is cleared only after a
        // successful uninitialize, so after a failure it stays set.
        if (homeToken != null) {
            try {
                // Uninitialize EJBs
                EJBInitializer.uninitializeEJBs(homeToken);
                homeToken = null;
            } catch (Throwable t) {
                throw new CannotProceedException(message.getString(MID.ERR_DEREGISTERING_EJB_HOMES), t);

            }
        }

        bundleContext = null;

        if (_logDebug)
        	_logger.log(LogPriority.DEBUG, "EJB Bundle stopped");
    }

    private BundleContext bundleContext = null;
    private Object homeToken = null;
    private static Message message = Message.getInstance();

    /**
     * Logger
     */
    private static Logger _logger;
    
    /**
     * Is error level logging enabled.
     */
    private static final boolean _logError;

    /**
     * Is debug level logging enabled.
     */
    private static final boolean _logDebug;
    static Class cachedClass;
	
    static {
    	// The three blocks repeat the same lookup; once cachedClass is set, the later blocks reuse
    	// it. The logging flags are fixed when the class loads.
    	Class c = cachedClass;
	if (c == null) {
	    try {
		c = Class.forName("com.ibm.pvc.txncontainer.GenericActivator");
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());		
	    }
	    cachedClass = c;
	}
	_logger = LogManagerFactory.getLogger(c);	
	
	c = cachedClass;
	if (c == null) {
	    try {
		c = Class.forName("com.ibm.pvc.txncontainer.GenericActivator");
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());		
	    }
	    cachedClass = c;
	}
	_logError = LogManagerFactory.shouldLogError(c);		
	
	c = cachedClass;
	if (c == null) {
	    try {
		c = Class.forName("com.ibm.pvc.txncontainer.GenericActivator");
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());		
	    }
	    cachedClass = c;
	}
	_logDebug = LogManagerFactory.shouldLogDebug(c);		
    }
}
