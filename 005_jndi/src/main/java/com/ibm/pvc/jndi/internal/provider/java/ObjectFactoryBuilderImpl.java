package com.ibm.pvc.jndi.internal.provider.java;

import com.ibm.pvc.jndi.internal.factory.BindingRegistry;
import com.ibm.pvc.jndi.internal.factory.ObjectFactoryRegistry;
import com.ibm.pvc.jndi.internal.factory.utils.NullObjectFactory;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.naming.spi.ObjectFactoryBuilder;

import org.eclipse.osgi.util.NLS;

/**
 * The ObjectFactoryBuilderImpl is an implementation of the
 * javax.naming.spi.ObjectFactoryBuilder interface. Its primary function is
 * to create ObjectFactory objects used by the de-referencing process,
 * either from the declarative registries or from the factory class
 * named by a Reference.
 */
public class ObjectFactoryBuilderImpl implements ObjectFactoryBuilder
{
	/**
	 * Each builder holds its own registries, created along with the builder.
	 */
	private BindingRegistry _bindingRegistry = new BindingRegistry();
	private ObjectFactoryRegistry _objectFactoryRegistry = new ObjectFactoryRegistry();
	
	/**
	 * Create an ObjectFactory instance.
	 * If the object passed in via the first parameter (obj) is neither null nor a javax.naming.Reference
	 * instance, then we will assume that the specified ObjectFactory object is equal to the default factory.<p>
	 * If the object is a Reference instance, then we will check the factory class name of the object
	 * and attempt to load its factory from the factory class name string.  If this fails (i.e. a
	 * ClassNotFoundException, IllegalAccessException, or InstantiationException is thrown), then
	 * we should throw an exception (a NamingException) since the original factory specified cannot
	 * be loaded.
     */
	public ObjectFactory createObjectFactory(Object obj, Hashtable environment) throws javax.naming.NamingException
	{
	    _logger.entering(CLASS, "createObjectFactory");

	    ObjectFactory result = null;

	    Exception exception = null;
	    // NullObjectFactory is returned on every path that does not find or load a specific
	    // factory.
	    result = new NullObjectFactory();
	    
	    // Case 1: If the object passed in is equal to null, it could be because we are using declarative 
	    // lookup.  In this case, we will consult the binding registry to determine if there is an 
	    // object factory ID associated with the object name.  If so, we can resolve that to 
	    // an ObjectFactory via the ObjectFactoryRegistry.
	    if (obj == null)
	    {
	        _logger.logp(Level.FINE, CLASS, "createObjectFactory", "no object provided, checking declarative registry");
	        // Requires a non-null environment carrying "Name". FlatMappingContext.lookup sets it
	        // to the resolved full name.
	        String name = (String)environment.get("Name");
	        String objectFactoryID = _bindingRegistry.getObjectFactoryID(name);
	        
	        // if an object name could not be found, retry with the part of the name
	        // before the first "@"
	        if (objectFactoryID == null)
	        {
	            // For example, "jdbc/ds@x" is retried as "jdbc/ds". A name without "@" is not
	            // retried.
	            int index = name.indexOf("@");
	            if (index != -1)
	            {
	                String revisedName = name.substring(0, index);
	                objectFactoryID = _bindingRegistry.getObjectFactoryID(revisedName);
	            }
	        }
	        	
	        _logger.logp(Level.FINE, CLASS, "createObjectFactory", "declarative registry returned objectFactory id of " + objectFactoryID);
	        // Here the fallback is replaced by whatever the registry returns for the ID.
	        result = _objectFactoryRegistry.getObjectFactory(objectFactoryID);
	    }
	    else // obj != null
	    {
	        Class factoryClass = null;
	        if (obj instanceof javax.naming.Reference)
	        {
	            try
	            {
	                String factoryName = ((Reference)obj).getFactoryClassName();
	                
	                _logger.logp(Level.FINE, CLASS, "createObjectFactory", "object provided is an instance of Reference with a factory class name of ", factoryName);
	                
	                // if there is a factory name supplied for this Reference object, try to load it - otherwise,
	                // leave the result object factory alone
	                if (factoryName != null)
	                {
	                    // The factory is loaded with this class's own class loader and needs a
	                    // public no-argument constructor. A null factory class name keeps the
	                    // NullObjectFactory.
	                    factoryClass = Class.forName(factoryName);
	                    result = (javax.naming.spi.ObjectFactory)factoryClass.newInstance();
	                }
	            }
	            catch (ClassNotFoundException e)
	            {
	                exception = e;
	            }
	            catch (IllegalAccessException e)
	            {
	                exception = e;
	            }
	            catch (InstantiationException e)
	            {
	                exception = e;
	            }
	            // Only the three caught exception types become a NamingException. The logged
	            // message names the Reference's object class, not the factory class.
	            if (exception != null)
	            {
	                _logger.logp(Level.SEVERE, CLASS, "createObjectFactory", NLS.bind(Messages.CWPJP0014E,((Reference)obj).getClassName()), exception);
	                NamingException e1 = new NamingException();
	                e1.setRootCause(exception);
	                _logger.throwing(CLASS, "createObjectFactory", e1);
	                throw e1;
	            }
	        }
	        else
	        {
	            // Otherwise, just return the NullObjectFactory instance that
	            // is already set in the result variable.
	        }
	    }
	    _logger.exiting(CLASS, "createObjectFactory");
	    return result;
	}

    /**
     * Package name of this class
     */
    private static final String PKG = ObjectFactoryBuilderImpl.class.getPackage().getName();
    /**
     * Class name of this class
     */
    private static final String CLASS = ObjectFactoryBuilderImpl.class.getName();

    /**
     * Logger for this class
     */
    private static Logger _logger = Logger.getLogger(PKG);
}
