// Stand-in for the OSGi utility LogTracker (com.ibm.osg.util.LogTracker).
package com.ibm.osg.util;

import java.io.PrintStream;

import org.osgi.framework.BundleContext;
import org.osgi.service.log.LogService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Logs to the framework's LogService while one is registered, else to the given stream.
 */
public class LogTracker extends ServiceTracker {

	private final PrintStream out;

	public LogTracker(BundleContext context, PrintStream out) {
		super(context, LogService.class.getName(), null);
		this.out = out;
		open();
	}

	/**
	 * @param level a LogService level (1 error, 2 warning, 3 info, 4 debug)
	 */
	public void log(int level, String message, Throwable exception) {
		LogService log = (LogService) getService();
		if (log != null) {
			log.log(level, message, exception);
			return;
		}
		synchronized (out) {
			out.println("[" + level + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$
			if (exception != null) {
				exception.printStackTrace(out);
			}
		}
	}
}
