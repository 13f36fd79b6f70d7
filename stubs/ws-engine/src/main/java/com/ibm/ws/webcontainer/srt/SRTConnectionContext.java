// Stand-in for the engine's connection context (com.ibm.ws.webcontainer.srt.SRTConnectionContext).
package com.ibm.ws.webcontainer.srt;

/**
 * The request and response objects one connection's requests are served with.
 */
public class SRTConnectionContext {

	private final SRTServletRequest request = new SRTServletRequest();
	private final SRTServletResponse response = new SRTServletResponse();

	public SRTServletRequest getRequest() {
		return request;
	}

	public SRTServletResponse getResponse() {
		return response;
	}
}
