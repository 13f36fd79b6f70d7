// Stand-in for the engine's HTTP request line and header reader (com.ibm.ws.http.HttpRequest).
package com.ibm.ws.http;

import com.ibm.ws.webcontainer.http.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * One HTTP request as read from a connection: request line, headers (each passed through addHeader) and a body
 * of Content-Length bytes.
 */
public class HttpRequest {

	private final HttpConnection connection;
	private String method;
	private String requestURI;
	private String queryString;
	private String protocol;
	private final List headerNames = new ArrayList();
	private final List headerValues = new ArrayList();
	private byte[] body;

	public HttpRequest(HttpConnection connection) {
		this.connection = connection;
	}

	/** Clears what an earlier request left. */
	public void start() {
		method = requestURI = queryString = protocol = null;
		headerNames.clear();
		headerValues.clear();
		body = new byte[0];
	}

	/**
	 * Reads one request from the stream.
	 * 
	 * @return false when the stream ends before a request line
	 * @throws IOException on a malformed request line or a short body
	 */
	public boolean read(InputStream in) throws IOException {
		String line = readLine(in);
		while (line != null && line.length() == 0) {
			line = readLine(in);
		}
		if (line == null) {
			return false;
		}
		String[] parts = line.split(" "); //$NON-NLS-1$
		if (parts.length < 2) {
			throw new IOException("Bad request line: " + line); //$NON-NLS-1$
		}
		method = parts[0];
		String target = parts[1];
		protocol = parts.length > 2 ? parts[2] : "HTTP/0.9"; //$NON-NLS-1$
		int query = target.indexOf('?');
		requestURI = query < 0 ? target : target.substring(0, query);
		queryString = query < 0 ? null : target.substring(query + 1);
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		String length = getHeader("Content-Length"); //$NON-NLS-1$
		if (length != null) {
			body = new byte[Integer.parseInt(length.trim())];
			int read = 0;
			while (read < body.length) {
				int n = in.read(body, read, body.length - read);
				if (n < 0) {
					throw new IOException("Request body ends early"); //$NON-NLS-1$
				}
				read += n;
			}
		}
		return true;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return (c == -1 && line.length() == 0) ? null : line.toString();
	}

	protected void addHeader(String field, String value) {
		headerNames.add(field);
		headerValues.add(value);
	}

	public String getHeader(String name) {
		for (int i = 0; i < headerNames.size(); i++) {
			if (name.equalsIgnoreCase((String) headerNames.get(i))) {
				return (String) headerValues.get(i);
			}
		}
		return null;
	}

	public Enumeration getHeaders(String name) {
		List values = new ArrayList();
		for (int i = 0; i < headerNames.size(); i++) {
			if (name.equalsIgnoreCase((String) headerNames.get(i))) {
				values.add(headerValues.get(i));
			}
		}
		return Collections.enumeration(values);
	}

	public Enumeration getHeaderNames() {
		List names = new ArrayList();
		for (int i = 0; i < headerNames.size(); i++) {
			if (!names.contains(headerNames.get(i))) {
				names.add(headerNames.get(i));
			}
		}
		return Collections.enumeration(names);
	}

	public String getMethod() {
		return method;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getProtocol() {
		return protocol;
	}

	public byte[] getBody() {
		return body;
	}

	public HttpConnection getConnection() {
		return connection;
	}

	public String getScheme() {
		return connection.isSecure() ? "https" : "http"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The host of the Host header, else the local address. */
	public String getServerName() {
		String host = getHeader("Host"); //$NON-NLS-1$
		if (host == null) {
			return connection.getSocket().getLocalAddress().getHostAddress();
		}
		int colon = host.lastIndexOf(':');
		return (colon > 0 && host.indexOf(']', colon) < 0) ? host.substring(0, colon) : host;
	}

	/** The port of the Host header (the scheme's default when it names none), else the local port. */
	public int getServerPort() {
		String host = getHeader("Host"); //$NON-NLS-1$
		if (host == null) {
			return connection.getSocket().getLocalPort();
		}
		int colon = host.lastIndexOf(':');
		if (colon > 0 && host.indexOf(']', colon) < 0) {
			return Integer.parseInt(host.substring(colon + 1).trim());
		}
		return connection.isSecure() ? 443 : 80;
	}

	public String getRemoteAddr() {
		return connection.getSocket().getInetAddress().getHostAddress();
	}

	public String getRemoteHost() {
		return connection.getSocket().getInetAddress().getHostName();
	}

	public int getRemotePort() {
		return connection.getSocket().getPort();
	}

	public String getLocalAddr() {
		return connection.getSocket().getLocalAddress().getHostAddress();
	}

	public String getLocalName() {
		return connection.getSocket().getLocalAddress().getHostName();
	}

	public int getLocalPort() {
		return connection.getSocket().getLocalPort();
	}

	/** Decodes %xx escapes and, when plus is true, '+' as a space. */
	public static String decode(String s, String encoding, boolean plus) throws UnsupportedEncodingException {
		if (s.indexOf('%') < 0 && (!plus || s.indexOf('+') < 0)) {
			return s;
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plus) {
				bytes.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(encoding);
				bytes.write(b, 0, b.length);
			}
		}
		return new String(bytes.toByteArray(), encoding);
	}
}
