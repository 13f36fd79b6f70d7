package com.ibm.pvc.txncontainer;

import com.ibm.pvc.txncontainer.internal.eclipse.EJBObjectRegistry;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * JNDI object factory for EJB objects.<br>
 * 
 * It starts the plugin bundle that declared the requested JNDI name
 * and then looks the object up in the container's JNDI context.<br>
 */
public class EJBObjectFactory implements ObjectFactory  {
    
    public EJBObjectFactory() {
        super();
    }

    /**
     * Starts the plugin declaring the requested JNDI name and looks the object up.
     *
     * @param obj The ignored object.
     * @param name The jndi name to look up.
     * @param nameCtx The context that is looking up the object.
     * @param environment The environment of the <code>nameCtx</code>; its "Name" entry is the lookup name.
     *
     * @return The object bound under <code>name</code>, or null if it could not be found.
     */
    public Object getObjectInstance(
                                   Object obj,
                                   Name   name,
                                   Context nameCtx,
                                   java.util.Hashtable environment)
    throws Exception {
        
        // If there are any problems looking up the object, return null.
        Object object = null;

        // Get the EJB's jndiname, and then use the registry to find the PluginID that declared it.
        String lookupname = (String)environment.get("Name");
        // The plugin is chosen by the environment's "Name" entry, while the JNDI lookup below uses
        // the name parameter.
        String pluginID = _objectRegistry.getPluginID(lookupname);
        
        // lookup the plugin bundle
        Bundle bundle = Platform.getBundle(pluginID);
                
        // If there is a (associated) plugin bundle for this plugin id, start that bundle and 
        // return the object from JNDI that is requested by the caller.
        if (bundle != null) {
            // An ACTIVE bundle should already have bound its names, so starting it again cannot
            // help. This plain Exception is not a BundleException, so it reaches the caller
            // instead of becoming a null return.
            try {
            	
            	// If the bundle is already ACTIVE the object should have been found, so fail.
                if (bundle.getState() == Bundle.ACTIVE) {
                	throw new Exception("EJBObjectFactory was unable to locate the requested object, even though the EJB plugin declaring the JNDI name is ACTIVE");
                }
                // The lookup below depends on start() having bound the requested name.
                bundle.start();
               
            } catch (BundleException e) {
                // Log and return null
                String msg = _message.getString(MID.ERR_UNABLE_START_BUNDLE, pluginID);
                _logger.log(LogPriority.ERROR, msg, e);
                return null;
            }
            
            // Now that the bundle is active, look the object up
            try {
                // Get the J2EE context
                JNDISingleton jndisingleton = JNDISingleton.getSingleton();
                Context context = jndisingleton.getContext();
                // return object from JNDI
                object = context.lookup(name);
            } catch (NamingException e) {
                // Log and return null
                String msg = _message.getString(MID.ERR_JNDI);
                _logger.log(LogPriority.ERROR, msg, e);
            }
        }
            
        // Null means no bundle, a start failure or a failed lookup; the last two are logged.
        return object;
    }
    
    /** 
     *  A reference to Message
     */
    private static Message _message = Message.getInstance();
    
    /**
     * Logger
     */
    private static Logger _logger;

    /** 
     *  A reference to the Object Registry 
     */
    private EJBObjectRegistry _objectRegistry = new EJBObjectRegistry ();
	static Class cachedClass;
	
    static {
        // Resolves this class by name and caches it, only to obtain the logger when the class
        // loads.
        Class c = cachedClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.pvc.txncontainer.EJBObjectFactory"); 
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError (e.getMessage());
            }
            cachedClass = c;
        }
        _logger = LogManagerFactory.getLogger(c);
    }
	
}
