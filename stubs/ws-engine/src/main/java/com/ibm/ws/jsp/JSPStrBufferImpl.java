// Stand-in for the JSP runtime's string buffer (com.ibm.ws.jsp.JSPStrBufferImpl).
package com.ibm.ws.jsp;

/**
 * The JSP runtime's string buffer class; nothing in this stand-in builds one.
 */
public class JSPStrBufferImpl {
}
