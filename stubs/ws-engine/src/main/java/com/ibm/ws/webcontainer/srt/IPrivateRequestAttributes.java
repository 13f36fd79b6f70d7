// Stand-in for the engine's private request attributes (com.ibm.ws.webcontainer.srt.IPrivateRequestAttributes).
package com.ibm.ws.webcontainer.srt;

/**
 * Request attributes for the container's own use, not seen by applications (e.g. AUTH_TYPE).
 */
public interface IPrivateRequestAttributes {

	void setPrivateAttribute(String name, Object value);

	Object getPrivateAttribute(String name);
}
