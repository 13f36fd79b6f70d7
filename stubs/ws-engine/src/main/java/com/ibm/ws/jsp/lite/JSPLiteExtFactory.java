// Stand-in for the JSP runtime's extension factory (com.ibm.ws.jsp.lite.JSPLiteExtFactory).
package com.ibm.ws.jsp.lite;

import com.ibm.wsspi.webcontainer.extension.ExtensionFactory;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;

/**
 * Gives each web application a processor for its precompiled JSPs.
 */
public class JSPLiteExtFactory implements ExtensionFactory {

	public ExtensionProcessor createExtensionProcessor(IServletContext webapp) throws Exception {
		return new JSPLiteExtProcessor(webapp);
	}
}
