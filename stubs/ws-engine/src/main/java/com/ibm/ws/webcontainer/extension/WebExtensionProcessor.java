// Stand-in for the engine's servlet processor (com.ibm.ws.webcontainer.extension.WebExtensionProcessor).
package com.ibm.ws.webcontainer.extension;

import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;
import com.ibm.wsspi.webcontainer.servlet.IServletWrapper;

import java.util.List;

/**
 * Makes the wrappers that run a web application's servlets; servlets are mapped by their own URL patterns.
 */
public abstract class WebExtensionProcessor implements ExtensionProcessor {

	protected IServletContext extensionContext;

	public WebExtensionProcessor(IServletContext extensionContext) {
		this.extensionContext = extensionContext;
	}

	public abstract IServletWrapper createServletWrapper(IServletConfig config) throws Exception;

	public List getPatternList() {
		return null;
	}
}
