package com.ibm.pvc.jndi.genericobject.factory;

import com.ibm.pvc.jndi.internal.genericobject.factory.GenericObjectRegistry;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * Object factory to produce arbitrary Java objects in the context of standalone
 * applications. The objects produced are obtained from extension registry
 * entries that were declared as part of plugin.xml of plugin fragments
 * hosting the application on which the GenericObject factory is used.
 */
public class GenericObjectFactory implements ObjectFactory {
	
	public GenericObjectFactory() {
	
	}
	  	
	/**
	 *  Create a Java object from information stored in the java extension registry entry
	 * 	for the given deployment JNDI name.
	 *
	 * The JNDI name is read from the "Name" entry of the environment. The generator
	 * data registered for that name is used to invoke the appropriate methods on the
	 * specified classes in order to generate the bound object.
	 */
	public Object getObjectInstance(Object refObj, Name name, Context ctx, Hashtable env) throws Exception {
		// The JNDI name is read from the "Name" key of the environment, not from the name
		// argument; refObj, name and ctx are not used. A missing key is passed on as a null name.
		String jndiName = (String) env.get("Name");
		_logger.logp(Level.FINE, CLASS, "getObjectInstance", "Declarative JNDI name being located is " + jndiName);
		// Each call runs the generator again through the registry. Null comes back both for an
		// unknown name and for a failed generation.
		return _genericObjectRegistry.getObject(jndiName);

	}

	/**
	 * Instance of the java extensions registry
	 */
	private GenericObjectRegistry _genericObjectRegistry = new GenericObjectRegistry();
	

	
	private static final String PKG = GenericObjectFactory.class.getPackage().getName();
	private static final String CLASS = GenericObjectFactory.class.getName();
	private static Logger _logger = Logger.getLogger(PKG);
	

	
}
