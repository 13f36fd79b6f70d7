// Stand-in for the engine's session settings (com.ibm.ws.webcontainer.httpsession.SessionContext).
package com.ibm.ws.webcontainer.httpsession;

/**
 * The name of the session cookie (JSESSIONID unless set).
 */
public class SessionContext {

	private static String cookieName = "JSESSIONID"; //$NON-NLS-1$

	public static void setStaticCookieName(String name) {
		cookieName = name;
	}

	public static String getStaticCookieName() {
		return cookieName;
	}
}
