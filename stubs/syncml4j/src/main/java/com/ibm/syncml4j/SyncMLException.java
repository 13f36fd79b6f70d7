// Stand-in for the device management agent library's SyncMLException (com.ibm.syncml4j).
package com.ibm.syncml4j;

/**
 * A refused or failed device management command, carrying the SyncML status code that the agent reports to the
 * server (e.g. 403 forbidden, 415 unsupported media type or format, 418 already exists, 425 permission denied,
 * 506 command failed).
 */
public class SyncMLException extends RuntimeException {

	private final int status;

	private SyncMLException(String message, int status, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	/**
	 * @param command the code of the command or element that failed
	 * @param status the SyncML status code
	 * @param target the URI of the node concerned
	 * @param cause the underlying failure, or null
	 */
	public static SyncMLException makeSyncMLException(int command, int status, String target, Throwable cause) {
		return new SyncMLException("status " + status + " (command " + command + ") on " + target, status, cause); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public int getStatus() {
		return status;
	}
}
