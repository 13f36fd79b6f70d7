// Stand-in for the engine's servlet config parameter map (com.ibm.wsspi.webcontainer.servlet.ServletConfigParmMap).
package com.ibm.wsspi.webcontainer.servlet;

import java.util.HashMap;

/**
 * Servlet configuration values by key, for ExtensionProcessor.createConfig.
 */
public class ServletConfigParmMap extends HashMap {

	private static final long serialVersionUID = 1L;

	public static final String ATTRIBUTE = "attribute"; //$NON-NLS-1$
	public static final String SERVLETNAME = "servletName"; //$NON-NLS-1$
	public static final String DISPLAYNAME = "displayName"; //$NON-NLS-1$
	public static final String SERVLETCONTEXT = "servletContext"; //$NON-NLS-1$
	public static final String ISJSP = "isJsp"; //$NON-NLS-1$
	public static final String INITPARAMS = "initParams"; //$NON-NLS-1$
	public static final String FILENAME = "fileName"; //$NON-NLS-1$
	public static final String CLASSNAME = "className"; //$NON-NLS-1$
	public static final String CACHINGENABLED = "cachingEnabled"; //$NON-NLS-1$
}
