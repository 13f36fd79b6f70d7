package com.ibm.pvc.webcontainer.security;

/**
 * The authentication context of the user of the current thread.
 */
public class UserAuthContext {

	private static ThreadLocal currentContext = new ThreadLocal();

	/**
	 * Returns this thread's context, created on first use.
	 */
	public static UserAuthContext getCurrentContext() {
		UserAuthContext context = (UserAuthContext) currentContext.get();
		if (context == null) {
			context = new UserAuthContext();
			currentContext.set(context);
		}
		return context;
	}

	/**
	 * Drops this context from its thread; the next getCurrentContext starts a new one.
	 */
	public void clear() {
		if (currentContext.get() == this) {
			currentContext.set(null);
		}
	}
}
