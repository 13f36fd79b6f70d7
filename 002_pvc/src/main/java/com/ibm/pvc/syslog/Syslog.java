package com.ibm.pvc.syslog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The system log, kept through java.util.logging under the logger "com.ibm.pvc.syslog".
 * Priorities are the syslog ones: 0-3 (emerg, alert, crit, err) log as SEVERE, 4 (warning) as
 * WARNING, 5-6 (notice, info) as INFO, 7 (debug) as FINE.
 */
public class Syslog {

    public static final Logger LOGGER = Logger.getLogger("com.ibm.pvc.syslog");

    static {
	// Opens the log handlers now, so a console handler writes to the standard streams of this
	// moment and not to System.out/err once they have been sent to this log.
	Logger.getLogger("").getHandlers();
    }

    public static void log(int priority, String message) {
	Level level;
	if (priority <= 3)
	    level = Level.SEVERE;
	else if (priority == 4)
	    level = Level.WARNING;
	else if (priority <= 6)
	    level = Level.INFO;
	else
	    level = Level.FINE;
	LOGGER.log(level, message);
    }
}
