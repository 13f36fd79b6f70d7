// Stand-in for the engine's archive entry servlet wrapper (com.ibm.ws.webcontainer.servlet.ZipFileServletWrapper).
package com.ibm.ws.webcontainer.servlet;

import com.ibm.ws.webcontainer.extension.DefaultExtensionProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;

/**
 * A static file served from an entry of an archive.
 */
public abstract class ZipFileServletWrapper extends FileServletWrapper {

	public ZipFileServletWrapper(IServletContext context, DefaultExtensionProcessor parentProcessor) {
		super(context, parentProcessor);
	}
}
