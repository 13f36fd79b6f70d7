/*
 * Makes the JSP lite factory produce the bundle-aware JSPLiteExtensionProcessor, whose isAvailable
 * drives the welcome-file search in BundleDefaultExtensionProcessor.
 */
package com.ibm.pvc.internal.webcontainer.extension;

import com.ibm.ws.jsp.lite.JSPLiteExtFactory;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;

public class JSPLiteExtensionFactory extends JSPLiteExtFactory {
	public ExtensionProcessor createExtensionProcessor(IServletContext webapp)
		throws Exception {
		return new JSPLiteExtensionProcessor(webapp);
	}

}
