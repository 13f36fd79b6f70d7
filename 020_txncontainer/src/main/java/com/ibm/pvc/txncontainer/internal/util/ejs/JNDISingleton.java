/*
 * Holds one process-wide object that lazily creates and caches a JNDI InitialContext. The instance
 * is built in a static initializer, so getSingleton needs no locking, while getContext is
 * synchronized so that concurrent first calls create the context only once. The factory class
 * comes from the com.ibm.pvc.jndi.icf system property, falling back to a built-in default. A
 * second static block resolves the class once and asks LogManagerFactory for the logger and the
 * per-level flags. Of these flags, getContext consults only the ERROR flag.
 */
package com.ibm.pvc.txncontainer.internal.util.ejs;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Internal use only. Not API.
 *
 * A singleton that provides access to the local JNDI namespace via a JNDI API InitialContext object.
 * 
 * Clients should use the following code to obtain the namespace reference.
 * Context context = JNDISingleton.getSingleton().getContext(); 
 *
 * The default InitialContextFactory can be overridden 
 * using the com.ibm.pvc.jndi.icf system property.
 *
 */
public class JNDISingleton {


    /**
     * Stays null until getContext succeeds. Once it is set, every later call returns it without
     * checking it again.
     */
    private Context  _context = null;
    /**
     * Assigned by the first static block below during class initialization, so callers of
     * getSingleton see it non-null.
     */
    private static JNDISingleton  _singleton;

    private static final String OVERRIDE_INITIAL_CONTEXT_FACTORY_PROPERTY_NAME = "com.ibm.pvc.jndi.icf";
    private static final String DEFAULT_INITIAL_CONTEXT_FACTORY_CLASS_NAME = "com.ibm.pvc.jndi.provider.java.InitialContextFactory";


    private JNDISingleton()
    {
        _context = null;
    }
    
    public static JNDISingleton getSingleton()
    {
        return _singleton;
    }

    /**
     * The lock is the monitor of the single instance, so callers serialize on the first creation.
     * Later calls still take the lock but only read the field.
     */
    public synchronized Context getContext()
    {

        if (_context == null)
        {

          // The property is read on every call while the context is null, so changing it after a
          // failed attempt affects the next attempt.
          String initialContextFactoryClassName = System.getProperty(
              OVERRIDE_INITIAL_CONTEXT_FACTORY_PROPERTY_NAME, 
              DEFAULT_INITIAL_CONTEXT_FACTORY_CLASS_NAME);
           
          Hashtable env = new Hashtable();
          env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactoryClassName);
          try
          {
              _context = new InitialContext(env);
          } 
          catch (NamingException ne)
          {
            String msg = _message.getString(MID.ERR_CANT_GET_JNDI_INITIAL_CONTEXT);
            if (_logError)
              _logger.log(this, LogPriority.ERROR, msg, ne);
            // The NamingException appears only in the log, and only when ERROR logging is enabled.
            // _context stays null, so a later call retries the creation.
            throw new IllegalStateException(msg);
          }
          
        }

        return _context;
    }

    private static Message _message = Message.getInstance();

 	/** The local logger instance */
	private static Logger _logger;

	/** Whether FATAL messages are logged */
    final private static boolean _logFatal;

	/** Whether ERROR messages are logged */
	final private static boolean _logError;

	/** Whether WARNING messages are logged */
	final private static boolean _logWarning;

	/** Whether INFO messages are logged */
	final private static boolean _logInfo;

	/** Whether DEBUG messages are logged */
	final private static boolean _logDebug;

	/** Whether TRACE messages are logged */
	final private static boolean _logTrace;

    /**
     * Runs during class loading, after _message is set, so the one instance exists before any
     * caller can reach getSingleton.
     */
    static
    {
      _singleton = new JNDISingleton();
    }
    /**
     * Shared by the steps below. The first forName result is stored here, and each later step
     * finds it non-null and reuses it instead of loading the class again.
     */
    static Class cachedClass;
    static 
    {
		Class logClass = cachedClass;
		if (logClass == null)
		{
			try
			{
				logClass = Class
					.forName("com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton");
			} catch (java.lang.ClassNotFoundException e)
			{
				// should never happen
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			cachedClass = logClass;
		}
		// The logger is fetched once per class load and kept for getContext's error path.
		_logger = LogManagerFactory.getLogger(logClass);

		Class fatalClass = cachedClass;
		if (fatalClass == null)
		{
			try
			{
				fatalClass = Class
					.forName(
						"com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton");
			} catch (java.lang.ClassNotFoundException e)
			{
				// should never happen
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			cachedClass = fatalClass;
		}
		_logFatal = LogManagerFactory.shouldLogFatal(fatalClass);

		Class errorClass = cachedClass;
		if (errorClass == null)
		{
			try
			{
				errorClass = Class
					.forName(
						"com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton");
			} catch (java.lang.ClassNotFoundException e)
			{
				// should never happen
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			cachedClass = errorClass;
		}
		// This is the only flag read elsewhere in this class. It decides whether getContext logs a
		// failed lookup.
		_logError = LogManagerFactory.shouldLogError(errorClass);

		Class warningClass = cachedClass;
		if (warningClass == null)
		{
			try
			{
				warningClass = Class
					.forName(
						"com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton");
			} catch (java.lang.ClassNotFoundException e)
			{
				// should never happen
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			cachedClass = warningClass;
		}
		_logWarning = LogManagerFactory.shouldLogWarning(warningClass);

		Class infoClass = cachedClass;
		if (infoClass == null)
		{
			try
			{
				infoClass = Class
					.forName(
						"com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton");
			} catch (java.lang.ClassNotFoundException e)
			{
				// should never happen
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			cachedClass = infoClass;
		}
		_logInfo = LogManagerFactory.shouldLogInfo(infoClass);

		Class debugClass = cachedClass;
		if (debugClass == null)
		{
			try
			{
				debugClass = Class
					.forName(
						"com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton");
			} catch (java.lang.ClassNotFoundException e)
			{
				// should never happen
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			cachedClass = debugClass;
		}
		_logDebug = LogManagerFactory.shouldLogDebug(debugClass);

		Class traceClass = cachedClass;
		if (traceClass == null)
		{
			try
			{
				traceClass = Class
					.forName(
						"com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton");
			} catch (java.lang.ClassNotFoundException e)
			{
				// should never happen
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			cachedClass = traceClass;
		}
		_logTrace = LogManagerFactory.shouldLogTrace(traceClass);

    }
}
