// Stand-in for the engine's deployed module (com.ibm.ws.webcontainer.webapp.DeployedModule).
package com.ibm.ws.webcontainer.webapp;

/**
 * A web module ready to deploy: its web application, configuration, context root and class loader.
 */
public abstract class DeployedModule {

	public abstract WebApp getWebApp();

	public abstract WebAppConfiguration getWebAppConfig();

	public abstract String getContextRoot();

	public abstract ClassLoader getClassLoader();

	public String getVirtualHostName() {
		return "default_host"; //$NON-NLS-1$
	}
}
