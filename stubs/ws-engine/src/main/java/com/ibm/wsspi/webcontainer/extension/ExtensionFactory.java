// Stand-in for the engine's extension factory SPI (com.ibm.wsspi.webcontainer.extension.ExtensionFactory).
package com.ibm.wsspi.webcontainer.extension;

import com.ibm.wsspi.webcontainer.servlet.IServletContext;

/**
 * Makes an extension processor for each web application the container starts.
 */
public interface ExtensionFactory {

	ExtensionProcessor createExtensionProcessor(IServletContext webapp) throws Exception;
}
