// Stand-in for the engine's exception (com.ibm.ws.webcontainer.exception.WebGroupVHostNotFoundException).
package com.ibm.ws.webcontainer.exception;

/**
 * No virtual host or web application serves the request URI (answered 404).
 */
public class WebGroupVHostNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebGroupVHostNotFoundException(String uri) {
		super(uri);
	}
}
