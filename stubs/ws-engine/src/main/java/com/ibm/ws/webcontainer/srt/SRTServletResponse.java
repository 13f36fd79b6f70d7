// Stand-in for the engine's servlet response (com.ibm.ws.webcontainer.srt.SRTServletResponse).
package com.ibm.ws.webcontainer.srt;

import com.ibm.ws.webcontainer.WebContainerConfiguration;
import com.ibm.ws.webcontainer.srt.http.HttpDate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet response: status, headers and a body buffered whole, written to the connection with its length
 * when the request is done (HTTP/1.0, connection closed).
 */
public class SRTServletResponse implements HttpServletResponse {

	private SRTServletRequest request;
	private OutputStream connection;
	private int status;
	private String message;
	private final List headerNames = new ArrayList();
	private final List headerValues = new ArrayList();
	private String contentType;
	private String encoding;
	private Locale locale;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private ServletOutputStream output;
	private PrintWriter writer;
	private boolean committed;
	private boolean closed;

	/** Takes the next request's response: everything the last one left is cleared. */
	public void initForNextResponse(SRTServletRequest req, OutputStream out) {
		request = req;
		connection = out;
		status = SC_OK;
		message = null;
		headerNames.clear();
		headerValues.clear();
		contentType = null;
		encoding = null;
		locale = null;
		body.reset();
		output = null;
		writer = null;
		committed = false;
		closed = false;
	}

	/** Writes the response to the connection. */
	public void finish() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		StringBuffer head = new StringBuffer("HTTP/1.0 ").append(status).append(' ').append(message != null ? message : reason(status)).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		head.append("Date: ").append(HttpDate.format(System.currentTimeMillis())).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (contentType != null) {
			head.append("Content-Type: ").append(contentType); //$NON-NLS-1$
			if (encoding != null && contentType.indexOf("charset=") < 0) { //$NON-NLS-1$
				head.append(";charset=").append(encoding); //$NON-NLS-1$
			}
			head.append("\r\n"); //$NON-NLS-1$
		}
		for (int i = 0; i < headerNames.size(); i++) {
			head.append(headerNames.get(i)).append(": ").append(headerValues.get(i)).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		head.append("Content-Length: ").append(body.size()).append("\r\nConnection: close\r\n\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		connection.write(head.toString().getBytes("ISO-8859-1")); //$NON-NLS-1$
		if (!"HEAD".equals(request.getMethod())) { //$NON-NLS-1$
			body.writeTo(connection);
		}
		connection.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case SC_OK: return "OK"; //$NON-NLS-1$
		case SC_FOUND: return "Found"; //$NON-NLS-1$
		case SC_NOT_MODIFIED: return "Not Modified"; //$NON-NLS-1$
		case SC_UNAUTHORIZED: return "Unauthorized"; //$NON-NLS-1$
		case SC_FORBIDDEN: return "Forbidden"; //$NON-NLS-1$
		case SC_NOT_FOUND: return "Not Found"; //$NON-NLS-1$
		case SC_INTERNAL_SERVER_ERROR: return "Internal Server Error"; //$NON-NLS-1$
		case SC_SERVICE_UNAVAILABLE: return "Service Unavailable"; //$NON-NLS-1$
		default: return "Status"; //$NON-NLS-1$
		}
	}

	private void checkNotCommitted() {
		if (committed) {
			throw new IllegalStateException("Response already committed"); //$NON-NLS-1$
		}
	}

	private void setOrAdd(String name, String value, boolean add) {
		if (closed) {
			return;
		}
		if (name.equalsIgnoreCase("Content-Type")) { //$NON-NLS-1$
			setContentType(value);
			return;
		}
		if (name.equalsIgnoreCase("Content-Length")) { //$NON-NLS-1$
			return;
		}
		if (!add) {
			for (int i = headerNames.size() - 1; i >= 0; i--) {
				if (name.equalsIgnoreCase((String) headerNames.get(i))) {
					headerNames.remove(i);
					headerValues.remove(i);
				}
			}
		}
		if (value != null) {
			headerNames.add(name);
			headerValues.add(value);
		}
	}

	// HttpServletResponse

	public void addCookie(Cookie cookie) {
		StringBuffer value = new StringBuffer(cookie.getName()).append('=').append(cookie.getValue());
		if (cookie.getPath() != null) {
			value.append("; Path=").append(cookie.getPath()); //$NON-NLS-1$
		}
		if (cookie.getMaxAge() >= 0) {
			value.append("; Max-Age=").append(cookie.getMaxAge()); //$NON-NLS-1$
		}
		if (cookie.getSecure()) {
			value.append("; Secure"); //$NON-NLS-1$
		}
		setOrAdd("Set-Cookie", value.toString(), true); //$NON-NLS-1$
	}

	public boolean containsHeader(String name) {
		for (int i = 0; i < headerNames.size(); i++) {
			if (name.equalsIgnoreCase((String) headerNames.get(i))) {
				return true;
			}
		}
		return false;
	}

	/** Sessions go by cookie, so URLs are left as they are. */
	public String encodeURL(String url) {
		return url;
	}

	public String encodeRedirectURL(String url) {
		return url;
	}

	public String encodeUrl(String url) {
		return url;
	}

	public String encodeRedirectUrl(String url) {
		return url;
	}

	/**
	 * Always writes this built-in HTML page, and no error page declared by the web application is
	 * consulted. A servlet container serves a matching declared error page in preference to the
	 * message.
	 */
	public void sendError(int sc, String msg) throws IOException {
		checkNotCommitted();
		resetBuffer();
		status = sc;
		contentType = "text/html"; //$NON-NLS-1$
		encoding = "ISO-8859-1"; //$NON-NLS-1$
		String text = "<html><head><title>Error " + sc + "</title></head><body><h1>Error " + sc + "</h1><p>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ escape(msg != null ? msg : reason(sc)) + "</p></body></html>"; //$NON-NLS-1$
		body.write(text.getBytes("ISO-8859-1")); //$NON-NLS-1$
		committed = true;
		closed = true;
	}

	private static String escape(String text) {
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public void sendError(int sc) throws IOException {
		sendError(sc, null);
	}

	/** Redirects (302) to the location made absolute against the request URL. */
	public void sendRedirect(String location) throws IOException {
		checkNotCommitted();
		resetBuffer();
		String absolute = location;
		if (location.indexOf("://") < 0) { //$NON-NLS-1$
			StringBuffer url = request.getRequestURL();
			int pathStart = url.indexOf("/", url.indexOf("://") + 3); //$NON-NLS-1$ //$NON-NLS-2$
			String base = pathStart < 0 ? url.toString() : url.substring(0, pathStart);
			if (location.startsWith("/")) { //$NON-NLS-1$
				absolute = base + location;
			} else {
				String uri = request.getRequestURI();
				absolute = base + uri.substring(0, uri.lastIndexOf('/') + 1) + location;
			}
		}
		status = SC_FOUND;
		setOrAdd("Location", absolute, false); //$NON-NLS-1$
		committed = true;
		closed = true;
	}

	public void setDateHeader(String name, long date) {
		setOrAdd(name, HttpDate.format(date), false);
	}

	public void addDateHeader(String name, long date) {
		setOrAdd(name, HttpDate.format(date), true);
	}

	public void setHeader(String name, String value) {
		setOrAdd(name, value, false);
	}

	public void addHeader(String name, String value) {
		setOrAdd(name, value, true);
	}

	public void setIntHeader(String name, int value) {
		setOrAdd(name, String.valueOf(value), false);
	}

	public void addIntHeader(String name, int value) {
		setOrAdd(name, String.valueOf(value), true);
	}

	public void setStatus(int sc) {
		if (!closed) {
			status = sc;
			message = null;
		}
	}

	public void setStatus(int sc, String sm) {
		if (!closed) {
			status = sc;
			message = sm;
		}
	}

	// ServletResponse

	public String getCharacterEncoding() {
		return encoding != null ? encoding : "ISO-8859-1"; //$NON-NLS-1$
	}

	public String getContentType() {
		return contentType;
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null) {
			throw new IllegalStateException("getWriter was called"); //$NON-NLS-1$
		}
		if (output == null) {
			output = new ServletOutputStream() {
				public void write(int b) {
					if (!closed) {
						body.write(b);
					}
				}

				public void write(byte[] b, int off, int len) {
					if (!closed) {
						body.write(b, off, len);
					}
				}
			};
		}
		return output;
	}

	public PrintWriter getWriter() throws IOException {
		if (output != null) {
			throw new IllegalStateException("getOutputStream was called"); //$NON-NLS-1$
		}
		if (writer == null) {
			encoding = getCharacterEncoding();
			final ByteArrayOutputStream target = body;
			writer = new PrintWriter(new OutputStreamWriter(new OutputStream() {
				public void write(int b) {
					if (!closed) {
						target.write(b);
					}
				}

				public void write(byte[] b, int off, int len) {
					if (!closed) {
						target.write(b, off, len);
					}
				}
			}, encoding));
		}
		return writer;
	}

	public void setCharacterEncoding(String charset) {
		if (writer == null && !closed) {
			encoding = charset;
		}
	}

	public void setContentLength(int len) {
		// the length is that of the buffered body
	}

	public void setContentType(String type) {
		if (closed) {
			return;
		}
		int charset = type == null ? -1 : type.toLowerCase().indexOf("charset="); //$NON-NLS-1$
		if (charset >= 0) {
			setCharacterEncoding(type.substring(charset + "charset=".length()).trim()); //$NON-NLS-1$
			type = type.substring(0, type.lastIndexOf(';', charset) < 0 ? charset : type.lastIndexOf(';', charset)).trim();
		}
		contentType = type;
	}

	/**
	 * The requested size is ignored, and the body buffer grows without bound. Only commit is
	 * checked, whereas the servlet API also throws IllegalStateException once any body content has
	 * been written.
	 */
	public void setBufferSize(int size) {
		checkNotCommitted();
	}

	/**
	 * Returns the bytes written so far, which is 0 on a fresh response. The servlet API returns
	 * the buffer's capacity instead.
	 */
	public int getBufferSize() {
		return body.size();
	}

	/**
	 * Only marks the response committed, and nothing reaches the connection until finish. In the
	 * servlet API, flushBuffer writes the buffered content to the client.
	 */
	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		committed = true;
	}

	public void resetBuffer() {
		checkNotCommitted();
		if (writer != null) {
			writer.flush();
		}
		body.reset();
	}

	public boolean isCommitted() {
		return committed;
	}

	public void reset() {
		resetBuffer();
		status = SC_OK;
		message = null;
		headerNames.clear();
		headerValues.clear();
		contentType = null;
	}

	/** Sets the locale, and the encoding from the container's locale table unless one was set. */
	public void setLocale(Locale loc) {
		if (closed) {
			return;
		}
		locale = loc;
		setOrAdd("Content-Language", loc.toString().replace('_', '-'), false); //$NON-NLS-1$
		String localeEncoding = WebContainerConfiguration.getEncoding(loc);
		if (localeEncoding != null && encoding == null) {
			setCharacterEncoding(localeEncoding);
		}
	}

	public Locale getLocale() {
		return locale != null ? locale : Locale.getDefault();
	}
}
