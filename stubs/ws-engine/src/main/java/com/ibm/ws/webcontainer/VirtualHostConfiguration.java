// Stand-in for the engine's virtual host configuration (com.ibm.ws.webcontainer.VirtualHostConfiguration).
package com.ibm.ws.webcontainer;

/**
 * The configuration a virtual host is initialized with.
 */
public class VirtualHostConfiguration {

	private final com.ibm.ws.http.VirtualHost definition;

	public VirtualHostConfiguration(com.ibm.ws.http.VirtualHost definition) {
		this.definition = definition;
	}

	public String getName() {
		return definition.getName();
	}
}
