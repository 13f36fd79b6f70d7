package com.ibm.pvc.jndi.internal.provider.java;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;

import org.eclipse.osgi.util.NLS;

/**
 * The InitialContextFactoryBuilderImpl is an implementation of the
 * javax.naming.spi.InitialContextFactoryBuilder interface. Its primary function is
 * to create InitialContextFactory objects.
*/
public class InitialContextFactoryBuilderImpl implements InitialContextFactoryBuilder
{
    /**
     * Creates an InitialContextFactory object:
     * 1. if a "java.naming.factory.initial" is referenced in provided environment,
     *    create an object of the class named by that environment property <p>
     * 2. otherwise, create the default
     *    com.ibm.pvc.jndi.provider.java.InitialContextFactory <p>
	 */
    public javax.naming.spi.InitialContextFactory createInitialContextFactory(Hashtable env)
        throws javax.naming.NamingException
    {
        _logger.entering(CLASS, "createInitialContextFactory");
        InitialContextFactory result = getICF(env);
        _logger.exiting(CLASS, "createInitialContextFactory");
        return result;
    }

	/**
	 * Gets an ICF based on the steps described above in the createInitialContextFactory method.
	 * @param env
	 * @return InitialContextFactory
	 * @throws NamingException
	 */
    private InitialContextFactory getICF(Hashtable env) throws NamingException
    {
        _logger.entering(CLASS, "getICF");
        InitialContextFactory result = null;

        // Find initial context factory class name
        if (null == env)
        {
            // A null environment is rejected, because the factory class name is read from it.
            NamingException e = new NamingException("Environment cannot be null");
            _logger.throwing(CLASS, "getICF", e);
            throw e;
        }

        String initialContextFactoryClass = (String)env.get(Context.INITIAL_CONTEXT_FACTORY);
        _logger.logp(Level.FINE, CLASS, "getICF", "Initial context factory class is " + initialContextFactoryClass);
        try
        {
            if (null != initialContextFactoryClass)
            {
                // Load class
                _logger.logp(Level.FINE, CLASS, "getICF", "Attempintg Class.forName on context factory class " + initialContextFactoryClass);
                // Class.forName uses this class's own class loader, so under OSGi the named class
                // must be visible to this bundle. newInstance needs a public no-argument
                // constructor.
                Class result_class = Class.forName(initialContextFactoryClass);

                // Instantiate class
                result = (javax.naming.spi.InitialContextFactory)result_class.newInstance();
            }
            else
            {
                // Use the default, which is a Java name space
                _logger.logp(Level.FINE, CLASS, "getICF", "No Initial context factory class provided, using default, com.ibm.pvc.jndi.provider.java.InitialContextFactory");
                // Used only when the environment has no entry for the initial context factory key.
                result = new com.ibm.pvc.jndi.provider.java.InitialContextFactory();
            }
        }
        catch (Exception e)
        {
            // wrap the exception in a NamingException
            _logger.logp(Level.SEVERE, CLASS, "getICF", NLS.bind(Messages.CWPJP0014E, initialContextFactoryClass), e);
            // Any failure to load, instantiate or cast the class ends here as a NamingException
            // with the cause attached. That includes a class that does not implement
            // InitialContextFactory.
            NamingException ne = new NamingException();
            ne.setRootCause(e);
            _logger.throwing(CLASS, "getICF", ne);
            throw ne;
        }
        _logger.exiting(CLASS, "getICF");
        return result;
    }

    /**
     * Package name of this class
     */
    private static final String PKG = InitialContextFactoryBuilderImpl.class.getPackage().getName();
    /**
     * Class name of this class
     */
    private static final String CLASS = InitialContextFactoryBuilderImpl.class.getName();

    /**
     * Logger for this class
     */
    private static Logger _logger = Logger.getLogger(PKG);

}
