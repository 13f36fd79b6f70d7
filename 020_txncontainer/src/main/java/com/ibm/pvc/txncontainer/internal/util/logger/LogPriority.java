/*
 * Defines six fixed priority levels, each with a display name and a rank from 1 (Trace) to 6
 * (Fatal). The constructor is private, so only these six constants exist. compareTo orders them by
 * rank, and fromString maps a configured name back to one of the constants without regard to case.
 * Loggers and writers compare a message's level against a minimum level to decide whether to emit
 * it.
 */
package com.ibm.pvc.txncontainer.internal.util.logger;

/** LogPriority
 * 
 * Descr: 
 * Message priority levels, applied to individual log entries.
 * 
 * One of <LI>FATAL <LI>ERROR <LI>WARNING <LI>INFO <LI>DEBUG <LI>TRACE
 * 
 */
public class LogPriority implements Comparable {

	private static final String STRING_FATAL = "Fatal";
	private static final String STRING_ERROR = "Error";
	private static final String STRING_WARNING = "Warning";
	private static final String STRING_INFO = "Info";
	private static final String STRING_DEBUG = "Debug";
	private static final String STRING_TRACE = "Trace";

	/**
	 * A higher rank means more severe. A writer with minimum ERROR (5) accepts FATAL and ERROR but
	 * drops WARNING (4).
	 */
	public static final LogPriority FATAL   = new LogPriority(STRING_FATAL, 6);
	public static final LogPriority ERROR   = new LogPriority(STRING_ERROR, 5);
	public static final LogPriority WARNING = new LogPriority(STRING_WARNING, 4);
	public static final LogPriority INFO    = new LogPriority(STRING_INFO, 3);
	public static final LogPriority DEBUG   = new LogPriority(STRING_DEBUG, 2);
	public static final LogPriority TRACE   = new LogPriority(STRING_TRACE, 1);

	/**
	 * Display name of this priority.
	 * @see #toString()
	 */
	private String _priority = null;
	
	/** 
	* Numeric value used for comparison; higher numeric values correspond
	* to higher priorities (i.e. fewer log entries).
	*/
	private int _priorityValue;	
	
	/**
	 * Constructor
	 */
	private LogPriority(String priority, int priorityValue) {

		_priority = priority;
		_priorityValue = priorityValue;
	}
	
	public String toString() {
		
		return _priority;
	}
	
	/**
	 * Compare myself to another LogPriority object.
	 */
	public int compareTo(Object o) {
		
		// A null argument also enters this branch, since instanceof is false for null, and then
		// throws NullPointerException at o.getClass().
		if (! (o instanceof LogPriority)) {
			
			throw new ClassCastException(
						new StringBuffer()
							.append("Not an instanceof LogPriority: [")
							.append(o.getClass().getName())
							.append("]")
							.toString());
		}

		LogPriority otherLogPriority = (LogPriority) o;
		
		int myPriorityValue = _priorityValue;

		int otherPriorityValue = otherLogPriority._priorityValue;

		// Returns only -1, 0 or 1. For example, WARNING.compareTo(ERROR) compares 4 with 5 and
		// gives -1.
		if (myPriorityValue > otherPriorityValue) {
			
			return 1;
		}
		else if (myPriorityValue < otherPriorityValue) {
			
			return -1;
		}
		else {
			
			return 0;
		}
	}

	/**
	 * Construct LogPriority from LogPriority's String representation.
	 * 
	 * @see LogPriority#toString()
	 */
	public static LogPriority fromString(String priorityString) {
		
		LogPriority retVal = null;
		
		// Matching ignores case, so "error", "ERROR" and "Error" all give ERROR. Surrounding
		// spaces are not trimmed here, so callers trim first.
		if (STRING_FATAL.equalsIgnoreCase(priorityString)) {
			
			retVal = LogPriority.FATAL;
		}
		else if (STRING_ERROR.equalsIgnoreCase(priorityString)) {
			
			retVal = LogPriority.ERROR;
		}
		else if (STRING_WARNING.equalsIgnoreCase(priorityString)) {
			
			retVal = LogPriority.WARNING;
		}
		else if (STRING_INFO.equalsIgnoreCase(priorityString)) {
			
			retVal = LogPriority.INFO;
		}
		else if (STRING_DEBUG.equalsIgnoreCase(priorityString)) {
			
			retVal = LogPriority.DEBUG;
		}
		else if (STRING_TRACE.equalsIgnoreCase(priorityString)) {
			
			retVal = LogPriority.TRACE;
		}
		else {
			
			// Any unknown text reaches this throw, and so does null, because equalsIgnoreCase
			// returns false for it. The manager's priority validation catches this exception and
			// returns null instead.
			throw new IllegalArgumentException(
							new StringBuffer()
								.append("Illegal log priority string: ")
								.append(priorityString)
								.toString());
		}
		
		return retVal;
	}
}
