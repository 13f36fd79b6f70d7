// Stand-in for the engine's servlet wrapper SPI (com.ibm.wsspi.webcontainer.servlet.IServletWrapper).
package com.ibm.wsspi.webcontainer.servlet;

import com.ibm.wsspi.webcontainer.RequestProcessor;

/**
 * The request processor that runs one servlet.
 */
public interface IServletWrapper extends RequestProcessor {
}
