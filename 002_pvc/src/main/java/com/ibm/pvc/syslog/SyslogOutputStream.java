package com.ibm.pvc.syslog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Sends each line written to it to the system log at the priority given when it was made.
 */
public class SyslogOutputStream extends OutputStream {

    private final int priority;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public SyslogOutputStream(int priority) {
	this.priority = priority;
    }

    public synchronized void write(int b) {
	if (b == '\n') {
	    logLine();
	} else if (b != '\r') {
	    line.write(b);
	}
    }

    /** Logs what is left of an unfinished line. */
    public synchronized void close() {
	if (line.size() > 0)
	    logLine();
    }

    private void logLine() {
	Syslog.log(priority, line.toString());
	line.reset();
    }
}
