// Stand-in for the engine's exception (com.ibm.ws.webcontainer.exception.WebAppNotLoadedException).
package com.ibm.ws.webcontainer.exception;

/**
 * A web application could not be deployed.
 */
public class WebAppNotLoadedException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebAppNotLoadedException(String message) {
		super(message);
	}

	public WebAppNotLoadedException(String message, Throwable cause) {
		super(message, cause);
	}
}
