// Stand-in for the engine's virtual host alias (com.ibm.ws.http.Alias).
package com.ibm.ws.http;

/**
 * A host name and port of a virtual host; "*" matches any.
 */
public class Alias {

	private final String hostname;
	private final String port;

	public Alias(String hostname, String port) {
		this.hostname = hostname;
		this.port = port;
	}

	public String getHostname() {
		return hostname;
	}

	public String getPort() {
		return port;
	}
}
