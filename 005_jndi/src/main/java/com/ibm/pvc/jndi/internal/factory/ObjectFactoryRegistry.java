/*
 * Keeps a map from object factory IDs to factory declarations, filled from objectfactory extension
 * elements. addElement stores the raw configuration element. getObjectFactory turns that element
 * into an ObjectFactory instance on request by loading the class named in its class attribute.
 * Each path that cannot yield a factory returns one shared NullObjectFactory, whose
 * getObjectInstance hands back the reference object unchanged. The null ID, an unknown ID, a
 * creation error and a class that is not an ObjectFactory all take this path, so callers never
 * receive null.
 */
package com.ibm.pvc.jndi.internal.factory;

import com.ibm.pvc.jndi.internal.factory.utils.NullObjectFactory;
import com.ibm.pvc.jndi.internal.provider.java.Messages;
import com.ibm.pvc.jndi.internal.factory.utils.AbstractExtRegistry;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.spi.ObjectFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Registry of object factories, where the key is the object factory ID, and the
 * value is an instance of the object factory.
 */
public class ObjectFactoryRegistry extends AbstractExtRegistry {

	public ObjectFactoryRegistry() {
		super(EXTENSION_NAMESPACE, EXTENSION_NAME, ELEMENT_NAME);
		if (registry == null) {
			init();
		}
		
	}

	/**
	 * Returns the object factory associated with the object factory ID.
	 */
	public synchronized ObjectFactory getObjectFactory(String objectFactoryID) {
		_logger.entering(CLASS, "getObjectFactory");
		ObjectFactory objectFactory = null;
		// A null ID is treated as "no factory declared" and logged only at FINE level. An ID that
		// is not found is logged as SEVERE.
		if (objectFactoryID == null) {
			objectFactory = nullFactory;
			_logger.logp(Level.FINE, CLASS, "getObjectFactory", "Returning the NullObjectFactory.");
		} else {
			Object obj = registry.get(objectFactoryID);
			if (obj == null) {
				_logger.logp(Level.SEVERE, CLASS, "getObjectFactory", Messages.CWPJP0002E, objectFactoryID);
				objectFactory = nullFactory;
			} else {

				if (obj instanceof IConfigurationElement) {

					IConfigurationElement element = (IConfigurationElement) obj;
					try {
						_logger.logp(Level.FINE, CLASS, "getObjectFactory","Calling createExecutableExtension on "+ element.getAttribute(ATTRIBUTE_CLASS));
						// Creating the instance loads and instantiates the declared class through
						// the extension registry.
						obj = element.createExecutableExtension(ATTRIBUTE_CLASS);
					} catch (CoreException e) {
						_logger.logp(Level.SEVERE, CLASS, "getObjectFactory",
						NLS.bind(Messages.CWPJP0005E, objectFactoryID), e);
						objectFactory = nullFactory;
						_logger.exiting(CLASS, "getObjectFactory");
						return objectFactory;
					}
					// If the created object is not an ObjectFactory, control falls through to the
					// NullObjectFactory return below.
					if (obj instanceof ObjectFactory) {
						_logger.logp(Level.FINE, CLASS, "getObjectFactory", "Object returned is an instanceof ObjectFactory");
						objectFactory = (ObjectFactory) obj;
						// With cacheFactories false, the element stays in the map, so every lookup
						// creates a new factory instance. When caching is on, the instance
						// replaces the element, and later calls take the branch below.
						if (cacheFactories) {
							registry.put(objectFactoryID, objectFactory);
						}
				
						_logger.exiting(CLASS, "getObjectFactory");
						return objectFactory;
					} 
				} else if (obj instanceof ObjectFactory) {
					_logger.logp(Level.FINE, CLASS, "getObjectFactory", "ObjectFactory found in cache");
					_logger.exiting(CLASS, "getObjectFactory");
					return (ObjectFactory) obj;
				} 
				objectFactory = nullFactory;
				_logger.logp(Level.FINE, CLASS, "getObjectFactory","Returning the NullObjectFactory.");
				_logger.exiting(CLASS, "getObjectFactory");		
				
			}
		}
		return objectFactory;
	}

	protected void addElement(IConfigurationElement element) {
		_logger.entering(CLASS, "addElement");

		String objectFactoryId = element.getAttribute(ATTRIBUTE_ID);
		// Only the element is stored here, so the factory class is not loaded until the first
		// lookup of its ID.
		registry.put(objectFactoryId, element);

		_logger.exiting(CLASS, "addElement");
	}

	protected void removeElement(IConfigurationElement element) {
		_logger.entering(CLASS, "removeElement");

		String objectFactoryId = element.getAttribute(ATTRIBUTE_ID);
		registry.remove(objectFactoryId);

		_logger.exiting(CLASS, "removeElement");
	}

	/**
	 * This static field is shared by all instances and handed out for every fallback case.
	 */
	private static ObjectFactory nullFactory = new NullObjectFactory();

	/**
	 * When registry entry is accessed and an instance of the ObjectFactory is
	 * created, determine whether the instanciated object can be cached to
	 * avoid recomputation.
	 * 
	 */
	private static boolean cacheFactories = false;

	private static final String EXTENSION_NAMESPACE = "com.ibm.pvc.jndi.provider.java";
	private static final String EXTENSION_NAME = "objectfactory";

	private static final String ELEMENT_NAME = "objectfactory"; //$NON-NLS-1$

	private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$ 
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	private static final String PKG = ObjectFactoryRegistry.class.getPackage().getName();
	private static final String CLASS = ObjectFactoryRegistry.class.getName();
	private static Logger _logger = Logger.getLogger(PKG);

}
