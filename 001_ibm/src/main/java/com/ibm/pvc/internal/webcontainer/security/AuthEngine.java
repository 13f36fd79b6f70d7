package com.ibm.pvc.internal.webcontainer.security;

import java.security.Principal;
import java.util.List;

/**
 * Checks users' passwords and roles for the web container's security.
 */
public interface AuthEngine {

	/**
	 * Returns true when the user exists and the password is its credential.
	 */
	public boolean authenticate(String username, String password);

	/**
	 * Returns true when the user has at least one of the roles.
	 */
	public boolean authorize(String username, List roles);

	/**
	 * Returns the principal of the user, or null if there is no such user.
	 */
	public Principal getUserPrincipal(String username);
}
