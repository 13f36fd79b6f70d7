package com.ibm.pvc.txncontainer.internal.util.logger;

import java.io.PrintStream;

/**
 * Base writer that prefixes each line with the time since construction and the priority.
 * Subclasses only choose the target stream.
 */
public abstract class AbstractLogWriter implements LogWriter {

	/**
	 * Formatter to use to add time and priority level info to beginning of
	 * trace lines
	 */
	private static final Formatter HEADER_FORMAT = 
									new Formatter(true,
												new int[] { 10, 1 });

	/**
	 * String used to separate header from user msg.
	 */
	private static final String SPACE = " ";
	/**
	 * Absolute time at which this LogWriter was constructed.
	 */
	private long _initialTime;

	/**
	 * The PrintStream that this LogWriter writes to.
	 */
	private PrintStream  _out = null;

	/**
	 * Constructor.
	 * 
	 * @throws RuntimeException Problem generating PrintStream. 
	 */
	public AbstractLogWriter() throws RuntimeException {
		// The start time is taken before the stream exists, so header times count from
		// construction, including the time spent opening the stream.
		_initialTime = System.currentTimeMillis();
		// Called from the superclass constructor, so subclass overrides run before the subclass's
		// own field initializers and must not rely on its instance fields.
		_out = generatePrintStream();
	}

	/**
	 * @return The PrintStream that this LogWriter will write to.
	 * @throws RuntimeException Problem generating PrintStream. 
	 */
	protected abstract PrintStream generatePrintStream() throws RuntimeException;

	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.LogWriter#write(LogPriority, java.lang.Object)
	 */
	public void write(LogPriority priority, Object msg) {
		
		// Locking on the stream itself means every writer sharing one stream serialises on the
		// same lock.
		synchronized(_out) {
			String myMsg = addTimeAndLevelToMsg(priority, msg);
			_out.println(myMsg);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.LogWriter#write(LogPriority, java.lang.Object, java.lang.Throwable)
	 */
	public void write(LogPriority priority, Object msg, Throwable t) {
		
		synchronized(_out) {
			String myMsg = addTimeAndLevelToMsg(priority, msg);
			_out.println(myMsg);

			// The trace is printed under the same lock as its header so the two stay together. A
			// null t throws NullPointerException after the header line is already out.
			t.printStackTrace(_out);
		}
	}
	
	/**
	 * Add relative time field to beginning of "raw" log line.
	 * 
	 * @param priority Priority level of the line.
	 * @param msg "Raw" log line.
	 * @return User msg with relative time and priority fields added.
	 */
	protected String addTimeAndLevelToMsg(LogPriority priority, Object msg) {

		// A null msg throws NullPointerException here.
		String originalMsg = msg.toString();
	
		String priorityTag = priority.toString();
		
		// Example: 1234 ms after construction at ERROR gives " 1234       E". The time column is
		// 10 wide, and the priority is cut to its first letter. The message follows the header
		// after a single space.
		String header = 
				HEADER_FORMAT.format(new Object[] { 
								new Long(System.currentTimeMillis() - _initialTime),
								priorityTag});
		
		return
			new StringBuffer()
				.append(header)
				.append(SPACE)
				.append(originalMsg)
				.toString();
	}
	
	/**
	 * @return PrintStream that this log writer writes to.
	 */
	protected PrintStream getPrintStream() {
		
		return _out;
	}
}
