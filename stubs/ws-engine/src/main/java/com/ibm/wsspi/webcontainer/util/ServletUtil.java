// Stand-in for the engine's servlet utilities (com.ibm.wsspi.webcontainer.util.ServletUtil).
package com.ibm.wsspi.webcontainer.util;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;

public class ServletUtil {

	/** The container's own request under any number of wrappers. */
	public static ServletRequest unwrapRequest(ServletRequest request) {
		while (request instanceof ServletRequestWrapper) {
			request = ((ServletRequestWrapper) request).getRequest();
		}
		return request;
	}
}
