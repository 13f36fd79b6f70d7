// Stand-in for the engine's virtual host configuration helper (com.ibm.ws.webcontainer.VirtualHostConfigurationHelper).
package com.ibm.ws.webcontainer;

public class VirtualHostConfigurationHelper {

	public static VirtualHostConfiguration createConfiguration(com.ibm.ws.http.VirtualHost definition) {
		return new VirtualHostConfiguration(definition);
	}
}
