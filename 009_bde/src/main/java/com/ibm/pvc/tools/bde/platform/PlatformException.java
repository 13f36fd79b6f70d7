package com.ibm.pvc.tools.bde.platform;

import com.ibm.pvc.tools.bde.ESException;

import org.eclipse.core.runtime.IStatus;

/**
 * Platform-model error; every constructor passes its arguments straight to ESException.
 */
public class PlatformException extends ESException {

	/**
	 * @param message
	 */
	public PlatformException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param t
	 */
	public PlatformException(String message, Throwable t) {
		super(message, t);
	}

	/**
	 * @param message
	 * @param pluginId
	 * @param t
	 */
	public PlatformException(String message, String pluginId, Throwable t) {
		super(message, pluginId, t);
	}

	/**
	 * @param status
	 */
	public PlatformException(IStatus status) {
		super(status);
	}

}
