// Stand-in for the engine's error page (com.ibm.ws.container.ErrorPage).
package com.ibm.ws.container;

/**
 * An error-page of a deployment descriptor: the page shown for an error code.
 */
public class ErrorPage {

	private final String location;

	public ErrorPage(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
