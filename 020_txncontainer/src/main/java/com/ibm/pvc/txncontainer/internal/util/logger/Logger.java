package com.ibm.pvc.txncontainer.internal.util.logger;

/** Logger
 * 
 * Descr: 
 * Interface supporting log operations.
 * Defines general log methods as well as specialized "entry" and "exit" methods
 * that bind a code block.
 * 
 */
public interface Logger {
	
	/**
	 * Set the class which owns this Logger instance.
	 * 
	 * Note that this value may not be changed, and is write-once.
	 * If called with a non-null value more than once, an exception will
	 * be thrown.
	 * 
	 * @param clazz Class which owns the instance.
	 * @exception java.lang.IllegalArgumentException If clazz is null.
	 * @exception java.lang.IllegalStateException If client class is already set.
	 */
	public void setClientClass(Class clazz);
	
	/**
	 * Determines whether the logger will actually log data
	 * at the given priority.
	 * @param priority corresponding to a method that would be used to log data
	 * @return true if data at this priority will be physically logged
	 */
	 boolean shouldLog(LogPriority priority);
	
	/**
	 * Log given message object at the given priority.
	 * 
	 * @param priority Priority level of message.
	 * @param msg Object to be written to destination.
	 */
	void log(LogPriority priority, Object msg);

	/**
	 * Log given message object at the given priority.
	 * 
	 * @param caller Object which invoked log call.
	 * @param priority Priority level of message.
	 * @param msg Object to be written to destination.
	 */
	void log(Object caller, LogPriority priority, Object msg);

	/**
	 * Log entry tracepoint.  Logger may include one or more of the following:
	 * <LI>time the tracepoint is executed
	 * <LI>calling class, method, and line number of method based on stack trace
	 * <LI>free/total/max memory
	 * <LI>priority level of trace point
	 * <LI>unique identifier for this trace point token
	 * 
	 * @param methodName Name of method to be logged.
	 */
	void logEntry(String methodName);

	/**
	 * Log entry tracepoint.  Logger may include one or more of the following:
	 * <LI>time the tracepoint is executed
	 * <LI>calling class, method, and line number of method based on stack trace
	 * <LI>free/total/max memory
	 * <LI>priority level of trace point
	 * <LI>unique identifier for this trace point token
	 * 
	 * @param caller Object which invoked log call.
	 * @param methodName Name of method to be logged.
	 */
	void logEntry(Object caller, String methodName);

	/**
	 * Log exit tracepoint.  Logger may include one or more of the following:
	 * <LI>time the tracepoint is executed
	 * <LI>calling class, method, and line number of method based on stack trace
	 * <LI>free/total/max memory
	 * <LI>priority level of trace point
	 * <LI>unique identifier for this trace point token
	 * 
	 * @param methodName Name of method to be logged.
	 */
	void logExit(String methodName);

	/**
	 * Log exit tracepoint.  Logger may include one or more of the following:
	 * <LI>time the tracepoint is executed
	 * <LI>calling class, method, and line number of method based on stack trace
	 * <LI>free/total/max memory
	 * <LI>priority level of trace point
	 * <LI>unique identifier for this trace point token
	 * 
	 * @param caller Object which invoked log call.
	 * @param methodName Name of method to be logged.
	 */
	void logExit(Object caller, String methodName);

	/**
	* Record a log entry.  Unlike the write() method, a Throwable to be 
	* examined for possible processing is also supplied.
	* 
	* @param priority Priority level of message.
	* @param msg Message to log.  Should be toString()-able.
	* @param t Throwable candidate for handling.
	*/
	void log(LogPriority priority, String msg, Throwable t);

	/**
	* Record a log entry.  Unlike the write() method, a Throwable to be 
	* examined for possible processing is also supplied.
	* 
	* @param caller Object which invoked log call.
	* @param priority Priority level of message.
	* @param msg Message to log.  Should be toString()-able.
	* @param t Throwable candidate for handling.
	*/
	void log(Object caller, LogPriority priority, String msg, Throwable t);

}
