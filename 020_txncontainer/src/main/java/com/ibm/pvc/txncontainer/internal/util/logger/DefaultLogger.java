package com.ibm.pvc.txncontainer.internal.util.logger;

import com.ibm.pvc.txncontainer.internal.util.Reflector;

/** DefaultLogger
 * 
 * Descr: 
 * Class which logs all debug events and writes them to the System LogWriter.
 * <p>
 * The client class is write-once: it is set by the constructor or by
 * {@link #setClientClass(Class)} and cannot be changed afterwards.
 * <p>
 * A few noteworthy boundary conditions:
 * <ul>
 * <li> leaf Class name limited to 22 chars, truncated on right if too long
 * <li> thread id limited to 8 chars
 * <li> objectId limited to 8 hex chars
 * </ul>
 */
public class DefaultLogger implements Logger {

	/**
	 * Formatter for "header" component of simple log line.
	 * <p>
	 * Fields: thread id, client class name, optional object instance id
	 */
	private static Formatter headerFormat 
					= new Formatter(
								true, 
								new int[] { 8, 22, 8 });
	/**
	 * String representing leading edge of a code block 
	 */
	private static String entryTag = ">>> ";

	/**
	 * String representing trailing edge of a code block 
	 */
	private static String exitTag = "<<< ";
	
	/**
	 * Class generating log events
	 */
	private Class _clientClass = null;
	
	/**
	 * Name of class stripped of package info.
	 */
	private String _clientName = null;
	
	/**
	 * Constructor.
	 * 
	 * @param clazz Class generating log events.
	 */
	public DefaultLogger(Class clazz) {

		// Any later setClientClass call on this instance throws IllegalStateException.
		setClientClass(clazz);
	}

	/**
	 * Constructor.
	 * 
	 * <p>Note that you must call {@link DefaultLogger#setClientClass(Class)}
	 * as soon as you know what the client class is.
	 */
	public DefaultLogger() {}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#setClientClass(java.lang.Class)
	 */
	public void setClientClass(Class clazz) {

		if (clazz == null) {
			throw new IllegalArgumentException("null class");
		}
		
		// Write-once: a second call fails even with the same class.
		if (_clientClass != null) {
			
			throw new IllegalStateException(
								new StringBuffer()
									.append("Client class already set [")
									.append(_clientClass.getName())
									.append("]")
									.toString());
		}
	
		_clientClass = clazz;
		
		// The short name is computed once. It fills the 22-character header column and is cut on
		// the right if longer.
		_clientName = Reflector.stripPackage(_clientClass.getName());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#shouldLog(LogPriority)
	 */
	public boolean shouldLog(LogPriority priority) {

		// Looked up on every call. The first call in the process builds the DefaultLogManager.
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogPriority myLogPriority = logManager.getMinimumPriority(_clientClass);

		// Log this line only if it is severer than required.
		// Example, if minimum is "Fatal" we only log "Fatal" entries but 
		// nothing else.  If minimum is "Debug" then we log "Fatal", 
		// "Error", and "Warning" ...etc.
		
		int compareTo = myLogPriority.compareTo(priority);
		
		// Example: with minimum INFO (3), WARNING (4) compares as -1 and is logged. DEBUG (2)
		// compares as 1 and is skipped.
		boolean shouldLogIt = (compareTo <= 0);

		return shouldLogIt;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#log(LogPriority, Object)
	 */
	public void log(LogPriority priority, Object msg) {
	
		// The log methods do not consult shouldLog. The only filter on this path is each writer's
		// own minimum in the aggregator.
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogWriter logWriter = logManager.getSystemLogWriter();

		// add client info only on DEBUG and lower priorities 
		if (priority.compareTo(LogPriority.DEBUG) > 0) {
			logWriter.write(priority, msg);
		}
		else {
			String myMsg = addClientInfoToMsg(msg);
			logWriter.write(priority, myMsg);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#log(Object, LogPriority, Object)
	 */
	public void log(Object caller, LogPriority priority, Object msg) {
	
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogWriter logWriter = logManager.getSystemLogWriter();

		// add client info only on DEBUG and lower priorities 
		if (priority.compareTo(LogPriority.DEBUG) > 0) {
			logWriter.write(priority, msg);
		}
		else {
			String myMsg = addClientInfoToMsg(caller, msg);
			logWriter.write(priority, myMsg);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#logEntry(String)
	 */
	public void logEntry(String methodName) {
	
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogWriter logWriter = logManager.getSystemLogWriter();

		String myMsg = addClientInfoToMsg(
								new StringBuffer()
									.append(entryTag)
									.append(methodName)
									.toString());
									
		// Entry and exit lines are always TRACE, so a writer at the default ERROR minimum drops
		// them.
		logWriter.write(LogPriority.TRACE, myMsg);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#logEntry(Object, String)
	 */
	public void logEntry(Object caller, String methodName) {
	
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogWriter logWriter = logManager.getSystemLogWriter();

		String myMsg = addClientInfoToMsg(
									caller,
									new StringBuffer()
											.append(entryTag)
											.append(methodName)
											.toString());
		
		logWriter.write(LogPriority.TRACE, myMsg);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#logExit(String)
	 */
	public void logExit(String methodName) {
	
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogWriter logWriter = logManager.getSystemLogWriter();

		String myMsg = addClientInfoToMsg(
								new StringBuffer()
									.append(exitTag)
									.append(methodName)
									.toString());
		
		logWriter.write(LogPriority.TRACE, myMsg);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#logExit(Object, String)
	 */
	public void logExit(Object caller, String methodName) {
	
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogWriter logWriter = logManager.getSystemLogWriter();

		String myMsg = addClientInfoToMsg(
								caller, 
								new StringBuffer()
									.append(exitTag)
									.append(methodName)
									.toString());
		
		logWriter.write(LogPriority.TRACE, myMsg);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#log(LogPriority, String, Throwable)
	 */
	public void log(LogPriority priority, String msg, Throwable t) {
	
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogWriter logWriter = logManager.getSystemLogWriter();

		// add client info only on DEBUG and lower priorities 
		if (priority.compareTo(LogPriority.DEBUG) > 0) {
			logWriter.write(priority, msg, t);
		}
		else {
			String myMsg = addClientInfoToMsg(msg);
			logWriter.write(priority, myMsg, t);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.Logger#log(Object, LogPriority, String, Throwable)
	 */
	public void log(Object caller, LogPriority priority, String msg, Throwable t) {
	
		LogManager logManager = LogManagerFactory.getLogManager();
		
		LogWriter logWriter = logManager.getSystemLogWriter();

		// add client info only on DEBUG and lower priorities 
		if (priority.compareTo(LogPriority.DEBUG) > 0) {
			logWriter.write(priority, msg, t);
		}
		else {
			String myMsg = addClientInfoToMsg(caller, msg);
			logWriter.write(priority, myMsg, t);
		}
	}

	/**
	 * Add client class info to "raw" debug message in order to yield
	 * a more informative log line.
	 * 
	 * @param msg Raw message to use as base for final message.
	 * @return Message with client class info concatenated to beginning of raw message.
	 */
	protected String addClientInfoToMsg(Object msg) {
		
		// A null msg throws NullPointerException here.
		String originalMsg = msg.toString();

		// Example: thread hash 0x1a2b gives " 00001a2b MyClass<15 spaces> static  ". "static"
		// marks calls made without a caller object.
		String header = 
				headerFormat.format(new Object[] { 
								Formatter.toHexString(
										System.identityHashCode(
													Thread.currentThread())),
								_clientName,
								"static" });
	
		return 
			new StringBuffer()
				.append(header)
				.append(" ")
				.append(originalMsg)
				.toString();
	}

	/**
	 * Add client class info to "raw" debug message in order to yield
	 * a more informative log line.
	 * 
	 * @param caller Object which invoked log call.
	 * @param msg Raw message to use as base for final message.
	 * @return Message with client class info concatenated to beginning of raw message.
	 */
	protected String addClientInfoToMsg(Object caller, Object msg) {
		
		String originalMsg = msg.toString();

		// A null caller has identity hash 0 and prints as "00000000".
		String header = 
				headerFormat.format(new Object[] { 
								Formatter.toHexString(
										System.identityHashCode(
													Thread.currentThread())),
								_clientName,
								Formatter.toHexString(
										System.identityHashCode(
														caller))});
		
		return 
			new StringBuffer()
				.append(header)
				.append(" ")
				.append(originalMsg)
				.toString();
	}
}
