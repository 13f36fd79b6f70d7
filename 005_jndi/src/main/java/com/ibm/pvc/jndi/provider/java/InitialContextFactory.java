/*
 * Hands out a JNDI initial context by creating one FlatMappingContext rooted at "/" on the first
 * call and returning that same object on every later call. Creation and reads of the shared static
 * field happen under a lock on the class object.
 */
package com.ibm.pvc.jndi.provider.java;

import com.ibm.pvc.jndi.internal.provider.java.FlatMappingContext;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingException;

//===========================================================================
// Class Name:  InitialContextFactory
//===========================================================================
public class InitialContextFactory implements
		javax.naming.spi.InitialContextFactory {

	// singleton instance of the provider that will always be returned
	private static FlatMappingContext instance = null;

	// Class names for logging
	private static final String PKG = InitialContextFactory.class.getPackage()
			.getName();
	private static final String CLASS = InitialContextFactory.class.getName();

	// Trace log
	private static Logger _logger = Logger.getLogger(PKG);

	/**
	 * Get the singleton instance of the java provider
	 */
	@Override
	public Context getInitialContext(Hashtable env) throws NamingException {
		_logger.entering(CLASS, "getInitialContext");

		// Locking on the class keeps two concurrent first calls from each building a context and
		// returning different instances.
		synchronized (InitialContextFactory.class) {
			if (instance == null) {
				_logger.logp(Level.FINE, CLASS, "getInitialContext", "instance is null creating new FlatMappingContext");
				// Only the environment passed on this first call shapes the context; environments
				// given on later calls are not used.
				instance = new FlatMappingContext(env, "/");
			} else {
				_logger.logp(Level.FINE, CLASS, "getInitialContext", "instance exists, returning current FlatMappingContext");
			}
			_logger.exiting(CLASS, "getInitialContext");
			return instance;
		}
	}

}
