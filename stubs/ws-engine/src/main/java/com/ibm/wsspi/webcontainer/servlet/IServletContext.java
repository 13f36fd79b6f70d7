// Stand-in for the engine's servlet context SPI (com.ibm.wsspi.webcontainer.servlet.IServletContext).
package com.ibm.wsspi.webcontainer.servlet;

/**
 * A web application as its extension processors see it.
 */
public interface IServletContext extends javax.servlet.ServletContext {
}
