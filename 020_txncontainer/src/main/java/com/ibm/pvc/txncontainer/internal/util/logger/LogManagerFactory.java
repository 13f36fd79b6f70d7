package com.ibm.pvc.txncontainer.internal.util.logger;

/** LogManagerFactory
 * 
 * Descr: 
 * Singleton factory for LogManager implementations.
 * 
 * Note that all methods on this class are static.  This aligns with the 
 * idea the singleton implementation will be used for all log-related
 * operations...although each individual LogManager will need to: 
 *   1) be aware of the fact that it might be used by multiple threads
 *   2) synchronize access to its own internals where necessary
 */
public class LogManagerFactory {
	
	/**
	 * LogManager to use for all log actions.
	 */
	private static LogManager _singleton = null;
	
	/**
	 * Get the singleton LogManager.
	 * 
	 * @return LogManager to use for all log operations.
	 */
	public static synchronized LogManager getLogManager() {
	
		// Built once under the class lock. Writer configuration and cached priorities come from
		// system properties read then or at first lookup.
		if (_singleton == null) {
			
			_singleton = new DefaultLogManager();
		}
	
		return _singleton;
	}
	
	/**
	 * Get a Logger for the given Class.
	 * 
	 * @return Logger instance for given Class.
	 */
	public static Logger getLogger(Class clazz) {
	
		// Goes through the manager's map, so repeated calls for one class return the same Logger.
		return getLogManager().getLogger(clazz);
	}
	
	/**
	 * Convenience shortcut for determining if logging should be done for
	 * the given level for the specified Class.
	 * 
	 * @return true if a call to Logger of the given level by the given Class.
	 * would actually result in a log entry.
	 */
	public static boolean shouldLogFatal(Class clazz) {

		// Each shouldLog helper creates and caches the class's Logger as a side effect. With
		// DefaultLogger this one is always true, FATAL being the highest value.
		return getLogger(clazz).shouldLog(LogPriority.FATAL);
	}
	
	/**
	 * Convenience shortcut for determining if logging should be done for
	 * the given level for the specified Class.
	 * 
	 * @return true if a call to Logger of the given level by the given Class.
	 * would actually result in a log entry.
	 */
	public static boolean shouldLogError(Class clazz) {
		
		return getLogger(clazz).shouldLog(LogPriority.ERROR);
	}
	
	/**
	 * Convenience shortcut for determining if logging should be done for
	 * the given level for the specified Class.
	 * 
	 * @return true if a call to Logger of the given level by the given Class.
	 * would actually result in a log entry.
	 */
	public static boolean shouldLogWarning(Class clazz) {
		
		return getLogger(clazz).shouldLog(LogPriority.WARNING);
	}
	
	/**
	 * Convenience shortcut for determining if logging should be done for
	 * the given level for the specified Class.
	 * 
	 * @return true if a call to Logger of the given level by the given Class.
	 * would actually result in a log entry.
	 */
	public static boolean shouldLogInfo(Class clazz) {
		
		return getLogger(clazz).shouldLog(LogPriority.INFO);
	}
	
	/**
	 * Convenience shortcut for determining if logging should be done for
	 * the given level for the specified Class.
	 * 
	 * @return true if a call to Logger of the given level by the given Class.
	 * would actually result in a log entry.
	 */
	public static boolean shouldLogDebug(Class clazz) {
		
		return getLogger(clazz).shouldLog(LogPriority.DEBUG);
	}
	
	/**
	 * Convenience shortcut for determining if logging should be done for
	 * the given level for the specified Class.
	 * 
	 * @return true if a call to Logger of the given level by the given Class.
	 * would actually result in a log entry.
	 */
	public static boolean shouldLogTrace(Class clazz) {

		// With DefaultLogger, true only when the class's minimum resolves to TRACE.
		return getLogger(clazz).shouldLog(LogPriority.TRACE);
	}
}
