// Stand-in for the engine's trace and message logger (com.ibm.ejs.ras.Tr).
package com.ibm.ejs.ras;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * Logs errors and warnings to standard error, with their text looked up by key in the component's message
 * bundle and formatted with the arguments; debug and entry/exit lines are written only when enabled.
 */
public class Tr {

	public static TraceComponent register(Class c, String group, String bundleName) {
		return new TraceComponent(c.getName(), group, bundleName, c.getClassLoader());
	}

	public static TraceComponent register(String name, String group, String bundleName) {
		return new TraceComponent(name, group, bundleName, Tr.class.getClassLoader());
	}

	public static void debug(TraceComponent tc, String msg) {
		if (tc.isDebugEnabled()) {
			log("D", tc, msg, null);
		}
	}

	public static void debug(TraceComponent tc, String msg, Object o) {
		if (tc.isDebugEnabled()) {
			log("D", tc, msg + " " + o, null); //$NON-NLS-1$
		}
	}

	public static void entry(TraceComponent tc, String method) {
		debug(tc, "Entry " + method); //$NON-NLS-1$
	}

	public static void entry(TraceComponent tc, String method, Object o) {
		debug(tc, "Entry " + method, o instanceof Object[] ? java.util.Arrays.asList((Object[]) o) : o); //$NON-NLS-1$
	}

	public static void exit(TraceComponent tc, String method) {
		debug(tc, "Exit " + method); //$NON-NLS-1$
	}

	public static void exit(TraceComponent tc, String method, Object o) {
		debug(tc, "Exit " + method, o); //$NON-NLS-1$
	}

	public static void warning(TraceComponent tc, String key) {
		log("W", tc, tc.getText(key), null); //$NON-NLS-1$
	}

	public static void warning(TraceComponent tc, String key, Object o) {
		log("W", tc, format(tc, key, o), o instanceof Throwable ? (Throwable) o : null); //$NON-NLS-1$
	}

	public static void error(TraceComponent tc, String key) {
		log("E", tc, tc.getText(key), null); //$NON-NLS-1$
	}

	public static void error(TraceComponent tc, String key, Object o) {
		log("E", tc, format(tc, key, o), o instanceof Throwable ? (Throwable) o : null); //$NON-NLS-1$
	}

	private static String format(TraceComponent tc, String key, Object o) {
		Object[] args = o instanceof Object[] ? (Object[]) o : new Object[] { o };
		try {
			return MessageFormat.format(tc.getText(key), args);
		} catch (IllegalArgumentException e) {
			return tc.getText(key);
		}
	}

	private static void log(String level, TraceComponent tc, String text, Throwable t) {
		PrintStream out = System.err;
		synchronized (out) {
			out.println("[" + level + "] " + tc.getName() + ": " + text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (t != null) {
				t.printStackTrace(out);
			}
		}
	}
}
