package com.ibm.pvc.jndi.internal.genericobject.factory;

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
 * Utility class to manage the mapping of names to objects they are bound to in
 * the context of standalone application. The declaration of name bindings can
 * be declared in extensions registries, thanks to the java extensions points.
 * Each object is declared with information instructing an object factory how to
 * generate an object corresponding to the binding.
 */
public class GenericObjectRegistry extends AbstractExtRegistry implements IRegistryChangeListener {

	/**
	 * Unlike the other registries, the constructor does not call init; getObject calls it on every
	 * lookup instead.
	 */
	public GenericObjectRegistry() {
		super(EXTENSION_NAMESPACE, EXTENSION_NAME, ELEMENT_NAME);

	}

	/**
	 * Get a standalone object corresponding to the name bound in an extension
	 * registry's entry.
	 */
	public synchronized Object getObject(String name) {
		// Object generation runs while holding this registry's lock, so a slow constructor or
		// method blocks other lookups and removals.
		Object obj = null;
		_logger.entering(CLASS, "getObject");
		init();
		// The exact name is tried first, then "java:" in front of it. For example, "jdbc/db" also
		// finds a binding declared as "java:jdbc/db".
		BindingData data = (BindingData) registry.get(name);
		if (data == null) {
			data = (BindingData) registry.get(JAVA_PREFIX.concat(name));
		}
		if (data != null) {
			// A generation failure is logged at SEVERE with the binding's string form and not
			// rethrown. The caller gets null, just as for an unknown name.
			try {
				obj = data.generateObject();
			} catch (Exception e) {
				_logger.logp(Level.SEVERE, CLASS, "getObject", NLS.bind(Messages.CWPJP0007E, data.toString()), e);
			}
		} else {
			_logger.logp(Level.FINE , CLASS, "getObject" , "Binding is null");
		}
		_logger.exiting(CLASS, "getObject");
		return obj;
	}

	/**
	 * Registers a new element in the registry
	 */
	protected void addElement(IConfigurationElement element) {
		String jndiName = element.getAttribute(ATTRIBUTE_JNDINAME);
		BindingData data = new BindingData(element);
		// A later element with the same jndi-name replaces the earlier binding data.
		registry.put(jndiName, data);
	}

	/**
	 * Remove an element from the registry
	 */
	protected void removeElement(IConfigurationElement element) {

		// Extract values from the extension
		String name = element.getAttribute(ATTRIBUTE_JNDINAME);
		registry.remove(name);
		try {
			getContext().unbind(name);
		} catch (NamingException ne) {
			// A failed unbind is ignored so that the extension information
			// is still removed from the map
		}
	}

	private InitialContext _ic = null;

	private Context getContext() throws NamingException {

		_logger.entering(CLASS, "getContext");
		// The context is created once and then reused. If creation fails, _ic stays null and the
		// next removal tries again.
		if( _ic == null ) {
		Hashtable env = new Hashtable();
		env.put(	"java.naming.factory.initial",
					"com.ibm.pvc.jndi.provider.java.InitialContextFactory");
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

	private static final String EXTENSION_NAMESPACE = "com.ibm.pvc.jndi.provider.java";
	private static final String EXTENSION_NAME = "genericobject";

	private static final String ELEMENT_NAME = "object"; //$NON-NLS-1$

	private static final String ATTRIBUTE_JNDINAME = "jndi-name"; //$NON-NLS-1$

	private static final String JAVA_PREFIX = "java:"; //$NON-NLS-1$

	
	private static final String PKG = GenericObjectRegistry.class.getPackage().getName();
	private static final String CLASS = GenericObjectRegistry.class.getName();
	private static Logger _logger = Logger.getLogger(PKG);

	
}
