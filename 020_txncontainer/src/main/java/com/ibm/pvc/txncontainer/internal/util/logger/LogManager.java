package com.ibm.pvc.txncontainer.internal.util.logger;

/** LogManager
 * 
 * Descr: 
 * Supports log operations by managing creation of log-related objects.
 */
public interface LogManager {
	
	/**
	 * Return Logger for the given Class.
	 * 
	 * --> assume Logger is only responsible for one
	 * Class.
	 * 
	 * @param clazz Class for which logger is desired.
	 * 
	 * @return Logger for client class.
	 */
	Logger getLogger(Class clazz);
	
	/**
	 * Return minimum priority for the given client class.
	 * 
	 * @param clazz Client Class for which minimum priority is requested.
	 * 
	 * @return Minimum LogPriority to actually log.  If request is below
	 * minimum priority, logger should ignore it.
	 */
	LogPriority getMinimumPriority(Class clazz);

	/**
	 * @return System log writer.
	 */
	LogWriter getSystemLogWriter();
}
