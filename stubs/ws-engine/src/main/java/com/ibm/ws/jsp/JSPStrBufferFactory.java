// Stand-in for the JSP runtime's string buffer factory (com.ibm.ws.jsp.JSPStrBufferFactory).
package com.ibm.ws.jsp;

/**
 * Holds the string buffer class the JSP runtime is told to use.
 */
public class JSPStrBufferFactory {

	private static Class bufferClass;

	public static void set(Class c) {
		bufferClass = c;
	}

	public static Class get() {
		return bufferClass;
	}
}
