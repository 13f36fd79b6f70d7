/*
 * Keeps the parent invoker processor's behaviour but builds the bundle container's own
 * ServletWrapper around the inherited extension context. Mapping and everything else is inherited
 * unchanged.
 */
package com.ibm.pvc.internal.webcontainer.extension;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainerConstants;
import com.ibm.pvc.internal.webcontainer.servlet.ServletWrapper;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;
import com.ibm.wsspi.webcontainer.servlet.IServletWrapper;

import java.util.HashMap;

public class InvokerExtensionProcessor extends
		com.ibm.ws.webcontainer.extension.InvokerExtensionProcessor {
	protected static TraceComponent tc = Tr.register(
			InvokerExtensionProcessor.class,
			WebContainerConstants.TRACE_GROUP,
			WebContainerConstants.MSG_FILE);

	public InvokerExtensionProcessor(WebApp webapp, HashMap extensionMappings) {
		super(webapp, extensionMappings);
	}

	/**
	 * Method createServletWrapper.
	 * @param config
	 * @return IServletWrapper
	 * @throws Exception
	 * @see com.ibm.wsspi.webcontainer.extension.ExtensionProcessor#createServletWrapper(IServletConfig)
	 */
	public IServletWrapper createServletWrapper(IServletConfig config)
			throws Exception {
		ServletWrapper wrapper = new ServletWrapper(extensionContext);
		try {
			// An initialization failure is logged, not rethrown, so the caller gets the wrapper
			// even when it is not initialized. Unlike WebExtensionProcessor, a null config is
			// passed straight to initialize.
			wrapper.initialize(config);
		} catch (Throwable t) {
			Tr.error(tc, "ERROR_INITIALIZING_SERVLET_WRAPPER", t);
		}
		return wrapper;
	}

}
