// Stand-in for the engine's security context (com.ibm.ws.security.core.SecurityContext).
package com.ibm.ws.security.core;

/**
 * The authenticated user of the current thread, and whether security is on.
 */
public class SecurityContext {

	private static final ThreadLocal user = new ThreadLocal();
	private static boolean securityEnabled;

	public static void setUser(String name) {
		user.set(name);
	}

	public static String getUser() {
		return (String) user.get();
	}

	public static void setSecurityEnabled(boolean enabled) {
		securityEnabled = enabled;
	}

	public static boolean isSecurityEnabled() {
		return securityEnabled;
	}
}
