// Stand-in for the engine's first-failure data capture (com.ibm.ws.ffdc.FFDCFilter).
package com.ibm.ws.ffdc;

/**
 * Records a caught exception with the place it was caught; written to standard error when
 * com.ibm.ejs.ras.debug is true.
 */
public class FFDCFilter {

	public static void processException(Throwable t, String sourceId, String probeId, Object callerThis) {
		if (Boolean.getBoolean("com.ibm.ejs.ras.debug")) { //$NON-NLS-1$
			System.err.println("[FFDC] " + sourceId + " " + probeId + ": " + t); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
