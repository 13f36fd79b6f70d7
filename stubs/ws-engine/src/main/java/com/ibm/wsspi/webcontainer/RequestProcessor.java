// Stand-in for the engine's request processor SPI (com.ibm.wsspi.webcontainer.RequestProcessor).
package com.ibm.wsspi.webcontainer;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Anything a request can be mapped to: a virtual host, a web application, a servlet or an extension processor.
 */
public interface RequestProcessor {

	void handleRequest(ServletRequest request, ServletResponse response) throws Exception;
}
