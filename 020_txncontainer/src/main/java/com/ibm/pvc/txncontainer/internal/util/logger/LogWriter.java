package com.ibm.pvc.txncontainer.internal.util.logger;

/** LogWriter
 * 
 * Descr: 
 * Interface supporting generation of log data for any supplied message.
 * 
 * One implementation may print the message to System.out; another could 
 * log to file.
 * 
 */
public interface LogWriter {
	
	/**
	 * Write String line to log destination.
	 * 
	 * @param priority Priority level of written line.
	 * @param msg Raw message to log.
	 */
	void write(LogPriority priority, Object msg);

	/**
	 * Write Object with attached Throwable information.
	 * 
	 * @param priority Priority level of written line.
	 * @param msg Message to log.  Should be toString()-able.
	 * @param t Throwable candidate for handling.
	 */
	public void write(LogPriority priority, Object msg, Throwable t);
}
