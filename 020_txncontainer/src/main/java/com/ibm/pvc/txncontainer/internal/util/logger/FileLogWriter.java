package com.ibm.pvc.txncontainer.internal.util.logger;

import com.ibm.pvc.txncontainer.internal.util.CannotProceedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FileLogWriter extends AbstractLogWriter implements LogWriter {

	/**
	 * System property indicating log file name.
	 */
	private static final String LOGFILE_NAME_PROPERTY_VALUE = "eejb.logging.filename";
	
	/**
	 * Prefix of the temporary log file name that will be used if 
	 * the log property is not set.
	 */
	private static final String DEFAULT_LOGFILE_PROPERTY_PREFIX = "eejb_log";

	/**
	 * @see FileLogWriter#DEFAULT_LOGFILE_PROPERTY_PREFIX
	 */
	private static final String DEFAULT_LOGFILE_PROPERTY_SUFFIX = "tmp";
	/**
	 * @see com.ibm.pvc.txncontainer.internal.util.logger.AbstractLogWriter#generatePrintStream()
	 */
	protected PrintStream generatePrintStream() throws RuntimeException {

		FileOutputStream lfos = null;
		
		// The property is read once, when the writer is constructed. An existing file of that name
		// is overwritten, not appended to.
		String logFileName = System.getProperty(LOGFILE_NAME_PROPERTY_VALUE);
		
		if (logFileName != null) {
		
			try {
				
				lfos = new FileOutputStream(logFileName);
				
			} catch (IOException e) {
	
				// CannotProceedException is unchecked here, so it leaves the AbstractLogWriter
				// constructor as is.
				throw new CannotProceedException(
									new StringBuffer()
										.append("Problem creating log file [")
										.append(logFileName)
										.append("]")
										.toString(),
									e,
									CannotProceedException.Full_Detail);
			}
		}
		else {

			try {
				
				// Created in the default temporary directory. The real name has a generated part
				// between "eejb_log" and "tmp", and createTempFile adds no dot to this suffix.
				File logFile = File.createTempFile(DEFAULT_LOGFILE_PROPERTY_PREFIX, DEFAULT_LOGFILE_PROPERTY_SUFFIX, null);
				
				lfos = new FileOutputStream(logFile);
				
			} catch (IOException e) {
	
				// if we can't open an output stream and we're trying to set up an
				// output stream to put log output into, we can't report an error--
				// we can't even get out an error message.  Just bow out with an exception.

				throw new CannotProceedException(
									"Problem creating log file [" + DEFAULT_LOGFILE_PROPERTY_PREFIX + "." + DEFAULT_LOGFILE_PROPERTY_SUFFIX + "]",
									e,
									CannotProceedException.Full_Detail);
			} 
		}
		
		PrintStream pstream = new PrintStream(lfos);

		return pstream;
	}
}
