// Stand-in for the engine's servlet config SPI (com.ibm.wsspi.webcontainer.servlet.IServletConfig).
package com.ibm.wsspi.webcontainer.servlet;

/**
 * A servlet's configuration, with the class that implements it.
 */
public interface IServletConfig extends javax.servlet.ServletConfig {

	String getClassName();
}
