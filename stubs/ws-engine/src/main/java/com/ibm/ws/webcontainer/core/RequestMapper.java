// Stand-in for the engine's request mapper (com.ibm.ws.webcontainer.core.RequestMapper).
package com.ibm.ws.webcontainer.core;

import com.ibm.ws.webcontainer.util.URIMatcher;
import com.ibm.wsspi.webcontainer.RequestProcessor;

/**
 * Maps URL patterns to request processors (see URIMatcher for the rules).
 */
public class RequestMapper extends URIMatcher {

	public void addMapping(String pattern, RequestProcessor target) throws Exception {
		put(pattern, target);
	}

	public RequestProcessor map(String uri) {
		return (RequestProcessor) match(uri);
	}
}
