/*
 * Fans each log call out to a list of writers, each registered with its own minimum priority. A
 * call reaches a writer only when its priority is at least that writer's minimum. A failure in one
 * writer is printed to standard error without stopping the others. Writers are called in the order
 * they were added.
 */
package com.ibm.pvc.txncontainer.internal.util.logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class LogWriterAggregator implements LogWriter {

	private Collection _writers = null;
	
	public LogWriterAggregator() {
		super();
		
		_writers = new Vector();
	}
	
	public void addWriter(LogWriter writer, LogPriority logWriterMinLevel) {

		_writers.add(new WriterInfo(writer, logWriterMinLevel));
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.LogWriter#write(LogPriority, java.lang.Object)
	 */
	public void write(LogPriority priority, Object msg) {
		
		Iterator iter = _writers.iterator();
		
		while (iter.hasNext()) {

			WriterInfo info = (WriterInfo) iter.next();
			
			// Example: a WARNING call against a writer with minimum ERROR compares 4 with 5, gets
			// -1, and skips that writer.
			if (priority.compareTo(info.getMinPriority()) >= 0) {
			
				// Exceptions are caught per writer, so one failing destination does not keep the
				// line from the rest. Errors are not caught here.
				try {
					
					info.getWriter().write(priority, msg);
					
				} catch (Exception e) {
					
					// Just quietly trace it out
					System.err.println(new StringBuffer().append("Exception while attempting to write to ").append(info.getWriter()).append(":").toString());
					e.printStackTrace();
				}	
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.LogWriter#write(LogPriority, java.lang.Object, java.lang.Throwable)
	 */
	public void write(LogPriority priority, Object msg, Throwable t) {
		
		Iterator iter = _writers.iterator();
		
		while (iter.hasNext()) {

			WriterInfo info = (WriterInfo) iter.next();
			
			// Applies the same minimum-priority filter as the two-argument write and passes the
			// Throwable along unchanged.
			if (priority.compareTo(info.getMinPriority()) >= 0) {

				try {
					
					info.getWriter().write(priority, msg, t);
					
				} catch (Exception e) {
					
					// Just quietly trace it out
					System.err.println(new StringBuffer().append("Exception while attempting to write to ").append(info.getWriter()).append(":").toString());
					e.printStackTrace();
				}	
			}
		}
	}
	
	/**
	 * Pairs a writer with the lowest priority it accepts.
	 */
	private static class WriterInfo {
		
		private LogWriter _writer = null;
		private LogPriority _minPriority = null;
		
		public WriterInfo(LogWriter writer, LogPriority minPriority) {
			
			_writer = writer;
			_minPriority = minPriority;
		}
		
		public LogWriter getWriter() {
			
			return _writer;
		}
		
		public LogPriority getMinPriority() {

			return _minPriority;
		}
	}
}
