// Stand-in for the engine's static file servlet wrapper (com.ibm.ws.webcontainer.servlet.FileServletWrapper).
package com.ibm.ws.webcontainer.servlet;

import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.extension.DefaultExtensionProcessor;
import com.ibm.ws.webcontainer.srt.http.HttpDate;
import com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;
import com.ibm.wsspi.webcontainer.servlet.IServletWrapper;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves one static file: its MIME type, length and last-modified time, 304 when it has not changed since
 * If-Modified-Since; subclasses say where the content comes from.
 */
public abstract class FileServletWrapper implements IServletWrapper {

	protected IServletContext context;
	protected DefaultExtensionProcessor parentProcessor;

	public FileServletWrapper(IServletContext context, DefaultExtensionProcessor parentProcessor) {
		this.context = context;
		this.parentProcessor = parentProcessor;
	}

	protected abstract int getContentLength();

	protected abstract InputStream getInputStream() throws IOException;

	protected abstract long getLastModified();

	public void handleRequest(ServletRequest req, ServletResponse res) throws Exception {
		handleRequest(req, res, ((Request) ServletUtil.unwrapRequest(req)).getWebAppDispatcherContext());
	}

	public void handleRequest(ServletRequest req, ServletResponse res, WebAppDispatcherContext dispatchContext) throws Exception {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		long lastModified = getLastModified() / 1000 * 1000;
		long since = -1;
		try {
			since = request.getDateHeader("If-Modified-Since"); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			// not a date: send the file
		}
		if (since >= 0 && lastModified > 0 && lastModified <= since) {
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return;
		}
		String path = dispatchContext.getServletPath() + (dispatchContext.getPathInfo() == null ? "" : dispatchContext.getPathInfo()); //$NON-NLS-1$
		String type = context.getMimeType(path);
		if (type != null) {
			response.setContentType(type);
		}
		if (lastModified > 0) {
			response.setHeader("Last-Modified", HttpDate.format(lastModified)); //$NON-NLS-1$
		}
		int length = getContentLength();
		if (length >= 0) {
			response.setContentLength(length);
		}
		if ("HEAD".equals(request.getMethod())) { //$NON-NLS-1$
			return;
		}
		InputStream in = getInputStream();
		try {
			OutputStream out = response.getOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
