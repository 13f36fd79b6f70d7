/*
 * Keeps a map from JNDI names to object factory IDs, filled from binding extension elements that
 * carry the jndi-name and objectFactory-id attributes. A lookup tries the name as given and then
 * with the java: prefix, and returns null when neither is present. Removing an element drops its
 * mapping and then unbinds the name from a naming context that is created once and reused, so that
 * a bound object does not outlive its declaration. The map and the init step come from the base
 * class.
 */
package com.ibm.pvc.jndi.internal.factory;

import com.ibm.pvc.jndi.internal.provider.java.Messages;
import com.ibm.pvc.jndi.internal.factory.utils.AbstractExtRegistry;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.osgi.util.NLS;

/**
 * Registry of objectFactoryIDs where the key is the unique jndi name.
 * The values of the registry entries are the IDs corresponding to the object
 * factory that should be used to generate an object for that name.
 */
public class BindingRegistry extends AbstractExtRegistry implements IRegistryChangeListener {
	
	public BindingRegistry() {
		super(EXTENSION_NAMESPACE,
				EXTENSION_NAME,
				ELEMENT_NAME);
		// init runs only when the inherited registry field is still null after the base
		// constructor.
		if (registry == null) {
			init();
           }
	}
	
	/**
	 * Get the object factory ID for the specified jndi name.
	 */
	public  synchronized String getObjectFactoryID (String jndiName) {
		String objFctryID = null;
		_logger.entering(CLASS, "getObjectFactoryID");
		// The exact name wins. For example, "jdbc/ds" is looked up first as "jdbc/ds" and only
		// then as "java:jdbc/ds".
		objFctryID = (String) registry.get(jndiName);
		if (objFctryID == null) {
			objFctryID = (String) registry.get(JAVA_PREFIX.concat(jndiName));
		}
		// A miss is not an error here: the caller receives null, and the event is logged at INFO
		// level only.
		if (objFctryID == null) {
			if (_logger.isLoggable(Level.INFO)) 
				_logger.logp(Level.INFO, CLASS, "getObjectFactoryID", Messages.CWPJP0004I, jndiName );
		}
		else {
			_logger.logp(Level.FINE, CLASS, "getObjectFactoryID", "Returning objectFactoryID " + objFctryID);
		}
		_logger.exiting(CLASS, "getObjectFactoryID");
		return objFctryID;
	}
		
	private InitialContext _ic = null;
	
	/**
	 * Get the InitialContext.
	 */
	private Context getContext() throws NamingException {
		
		_logger.entering(CLASS, "getContext");
		// The context is built on first use and kept. If building it throws, _ic stays null, so
		// the next call tries again.
		if( _ic == null ) {
			Hashtable env = new Hashtable();
			env.put("java.naming.factory.initial","com.ibm.pvc.jndi.provider.java.InitialContextFactory");
			try {
				_ic = new InitialContext(env);
			} catch (NamingException e) {
				_logger.logp(Level.SEVERE, CLASS, "getContext", com.ibm.pvc.jndi.internal.provider.java.Messages.CWPJP0003E, e);
				throw e;
			}
		}
			
		_logger.exiting(CLASS, "getContext");
		return _ic;
	}
	  	

	
	protected void addElement(IConfigurationElement element) {
		_logger.entering(CLASS, "addElement");

		String name = element.getAttribute(ATTRIBUTE_JNDINAME);
		String objectFactoryId = element.getAttribute(ATTRIBUTE_OBJECTFACTORYID);
		_logger.logp(Level.FINE, CLASS, "addElement", "Adding element " + name +" with objectFactoryId " + objectFactoryId);
		// The value stored is the factory ID string, which getObjectFactoryID later casts back to
		// String.
		registry.put(name, objectFactoryId);
		_logger.exiting(CLASS, "addElement");
	}
	
	protected void removeElement(IConfigurationElement element) {
		_logger.entering(CLASS, "removeElement");

		String name = element.getAttribute(ATTRIBUTE_JNDINAME);
		// The mapping is removed before the unbind, so a failed unbind still leaves the name
		// unmapped.
		registry.remove(name);
		try {
			_logger.logp(Level.FINE, CLASS, "removeElement", "Unbinding " + name);
			getContext().unbind(name);
		} catch (NamingException e) {
			// An unbind failure is logged and swallowed, so removeElement never throws
			// NamingException.
			if (_logger.isLoggable(Level.INFO)) 
				_logger.logp(Level.INFO, CLASS, "removeElement", NLS.bind(Messages.CWPJP0001I,name), e);
		}
	
		_logger.exiting(CLASS, "removeElement");
	}
	
	private static final String EXTENSION_NAMESPACE = "com.ibm.pvc.jndi.provider.java";
	private static final String EXTENSION_NAME = "binding";
	private static final String ELEMENT_NAME = "binding"; //$NON-NLS-1$

	private static final String ATTRIBUTE_JNDINAME = "jndi-name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_OBJECTFACTORYID = "objectFactory-id"; //$NON-NLS-1$

	private static final String JAVA_PREFIX = "java:"; //$NON-NLS-1$

	private static final String PKG = BindingRegistry.class.getPackage().getName();
	private static final String CLASS = BindingRegistry.class.getName();
	private static Logger _logger = Logger.getLogger(PKG);

}
