/*
 * Sends log lines to standard output; the base class adds the time and priority header and locks
 * the stream.
 */
package com.ibm.pvc.txncontainer.internal.util.logger;

import java.io.PrintStream;

public class ConsoleLogWriter extends AbstractLogWriter implements LogWriter {

	/* (non-Javadoc)
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.AbstractLogWriter#generatePrintStream()
	 */
	protected PrintStream generatePrintStream() {

		return System.out;
	}
}
