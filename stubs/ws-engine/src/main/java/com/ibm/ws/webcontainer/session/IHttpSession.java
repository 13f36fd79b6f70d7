// Stand-in for the engine's session type (com.ibm.ws.webcontainer.session.IHttpSession).
package com.ibm.ws.webcontainer.session;

import javax.servlet.http.HttpSession;

/**
 * A session that also holds the security information of its user.
 */
public interface IHttpSession extends HttpSession {

	Object getSecurityInfo();

	void putSecurityInfo(Object info);
}
