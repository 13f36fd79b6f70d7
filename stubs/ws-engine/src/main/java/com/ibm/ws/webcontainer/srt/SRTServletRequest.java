// Stand-in for the engine's servlet request (com.ibm.ws.webcontainer.srt.SRTServletRequest).
package com.ibm.ws.webcontainer.srt;

import com.ibm.ws.http.HttpRequest;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.httpsession.HttpSessionImpl;
import com.ibm.ws.webcontainer.httpsession.SessionContext;
import com.ibm.ws.webcontainer.httpsession.SessionMgrComponentImpl;
import com.ibm.ws.webcontainer.srt.http.HttpDate;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The servlet request over one HTTP request: parameters from the query string and a form body, cookies, the
 * session (by the session cookie), and the paths of the web application dispatching it.
 */
public class SRTServletRequest implements HttpServletRequest, Request, IPrivateRequestAttributes {

	private HttpRequest http;
	private SRTServletResponse response;
	private WebAppDispatcherContext dispatchContext;
	private final Hashtable attributes = new Hashtable();
	private final Hashtable privateAttributes = new Hashtable();
	private Map parameters;
	private String encoding;
	private HttpSessionImpl session;
	private BufferedReader reader;
	private ServletInputStream input;

	/** Takes the next request: everything the last one left is cleared. */
	public void initForNextRequest(HttpRequest request, SRTServletResponse res) {
		http = request;
		response = res;
		dispatchContext = new WebAppDispatcherContext(null, null);
		attributes.clear();
		privateAttributes.clear();
		parameters = null;
		encoding = null;
		session = null;
		reader = null;
		input = null;
	}

	public WebAppDispatcherContext getWebAppDispatcherContext() {
		return dispatchContext;
	}

	public void setWebAppDispatcherContext(WebAppDispatcherContext context) {
		dispatchContext = context;
	}

	public void setPrivateAttribute(String name, Object value) {
		privateAttributes.put(name, value);
	}

	public Object getPrivateAttribute(String name) {
		return privateAttributes.get(name);
	}

	private WebApp getWebApp() {
		return dispatchContext == null ? null : dispatchContext.getWebApp();
	}

	// HttpServletRequest

	public String getAuthType() {
		return getRemoteUser() == null ? null : (String) privateAttributes.get("AUTH_TYPE"); //$NON-NLS-1$
	}

	public Cookie[] getCookies() {
		List cookies = new ArrayList();
		for (Enumeration headers = http.getHeaders("Cookie"); headers.hasMoreElements();) { //$NON-NLS-1$
			StringTokenizer pairs = new StringTokenizer((String) headers.nextElement(), ";,"); //$NON-NLS-1$
			while (pairs.hasMoreTokens()) {
				String pair = pairs.nextToken().trim();
				int eq = pair.indexOf('=');
				if (eq > 0 && !pair.startsWith("$")) { //$NON-NLS-1$
					String value = pair.substring(eq + 1).trim();
					if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
						value = value.substring(1, value.length() - 1);
					}
					cookies.add(new Cookie(pair.substring(0, eq).trim(), value));
				}
			}
		}
		return cookies.isEmpty() ? null : (Cookie[]) cookies.toArray(new Cookie[cookies.size()]);
	}

	public long getDateHeader(String name) {
		String value = getHeader(name);
		if (value == null) {
			return -1;
		}
		HttpDate date = new HttpDate();
		date.parse(value);
		return date.getTime();
	}

	public String getHeader(String name) {
		return http.getHeader(name);
	}

	public Enumeration getHeaders(String name) {
		return http.getHeaders(name);
	}

	public Enumeration getHeaderNames() {
		return http.getHeaderNames();
	}

	public int getIntHeader(String name) {
		String value = getHeader(name);
		return value == null ? -1 : Integer.parseInt(value.trim());
	}

	public String getMethod() {
		return http.getMethod();
	}

	public String getPathInfo() {
		return dispatchContext.getPathInfo();
	}

	public String getPathTranslated() {
		return getPathInfo() == null || getWebApp() == null ? null : getWebApp().getRealPath(getPathInfo());
	}

	public String getContextPath() {
		return getWebApp() == null ? "" : getWebApp().getContextPath(); //$NON-NLS-1$
	}

	public String getQueryString() {
		return http.getQueryString();
	}

	public String getRemoteUser() {
		return dispatchContext.getRemoteUser();
	}

	public boolean isUserInRole(String role) {
		return dispatchContext.isUserInRole(role, this);
	}

	public Principal getUserPrincipal() {
		return dispatchContext.getUserPrincipal();
	}

	public String getRequestedSessionId() {
		Cookie[] cookies = getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if (cookies[i].getName().equals(SessionContext.getStaticCookieName())) {
				return cookies[i].getValue();
			}
		}
		return null;
	}

	public String getRequestURI() {
		return http.getRequestURI();
	}

	public StringBuffer getRequestURL() {
		StringBuffer url = new StringBuffer(getScheme()).append("://").append(getServerName()); //$NON-NLS-1$
		int port = getServerPort();
		if (!(port == 80 && "http".equals(getScheme())) && !(port == 443 && "https".equals(getScheme()))) { //$NON-NLS-1$ //$NON-NLS-2$
			url.append(':').append(port);
		}
		return url.append(getRequestURI());
	}

	public String getServletPath() {
		return dispatchContext.getServletPath();
	}

	/** The session of the session cookie; a new one (and the cookie) when there is none and create is set. */
	public HttpSession getSession(boolean create) {
		if (session != null && session.isValid()) {
			return session;
		}
		SessionMgrComponentImpl manager = WebContainer.getWebContainer().getSessionManager();
		if (manager == null) {
			return null;
		}
		String id = getRequestedSessionId();
		session = id == null ? null : manager.getSession(id);
		if (session == null && create) {
			// Nothing checks whether the response is already committed. The cookie goes through
			// setOrAdd, which silently drops it once the response is closed. The servlet API
			// instead throws IllegalStateException when a new cookie-tracked session is requested
			// after commit.
			session = manager.createSession(getWebApp());
			Cookie cookie = new Cookie(SessionContext.getStaticCookieName(), session.getId());
			cookie.setPath("/"); //$NON-NLS-1$
			response.addCookie(cookie);
		}
		return session;
	}

	public HttpSession getSession() {
		return getSession(true);
	}

	public boolean isRequestedSessionIdValid() {
		String id = getRequestedSessionId();
		SessionMgrComponentImpl manager = WebContainer.getWebContainer().getSessionManager();
		return id != null && manager != null && manager.getSession(id) != null;
	}

	public boolean isRequestedSessionIdFromCookie() {
		return getRequestedSessionId() != null;
	}

	public boolean isRequestedSessionIdFromURL() {
		// Always false, because this stub never reads a session ID from the URL. A servlet
		// container that does URL rewriting returns true when the requested ID came from the URL.
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	// ServletRequest

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return attributes.keys();
	}

	public String getCharacterEncoding() {
		return encoding;
	}

	public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
		"".getBytes(env); //$NON-NLS-1$
		encoding = env;
	}

	public int getContentLength() {
		return getIntHeader("Content-Length"); //$NON-NLS-1$
	}

	public String getContentType() {
		return getHeader("Content-Type"); //$NON-NLS-1$
	}

	public ServletInputStream getInputStream() throws IOException {
		if (reader != null) {
			throw new IllegalStateException("getReader was called"); //$NON-NLS-1$
		}
		if (input == null) {
			final ByteArrayInputStream body = new ByteArrayInputStream(http.getBody());
			input = new ServletInputStream() {
				public int read() {
					return body.read();
				}

				public int read(byte[] b, int off, int len) {
					return body.read(b, off, len);
				}
			};
		}
		return input;
	}

	public BufferedReader getReader() throws IOException {
		if (input != null) {
			throw new IllegalStateException("getInputStream was called"); //$NON-NLS-1$
		}
		if (reader == null) {
			reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(http.getBody()), encoding != null ? encoding : "ISO-8859-1")); //$NON-NLS-1$
		}
		return reader;
	}

	private Map getParameters() {
		if (parameters == null) {
			Map map = new LinkedHashMap();
			String enc = encoding != null ? encoding : "ISO-8859-1"; //$NON-NLS-1$
			addParameters(map, getQueryString(), enc);
			String type = getContentType();
			if ("POST".equals(getMethod()) && type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded") //$NON-NLS-1$ //$NON-NLS-2$
					&& input == null && reader == null) {
				try {
					addParameters(map, new String(http.getBody(), "ISO-8859-1"), enc); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e) {
					// ISO-8859-1 is always there
				}
			}
			parameters = map;
		}
		return parameters;
	}

	private static void addParameters(Map map, String text, String enc) {
		if (text == null) {
			return;
		}
		StringTokenizer pairs = new StringTokenizer(text, "&"); //$NON-NLS-1$
		while (pairs.hasMoreTokens()) {
			String pair = pairs.nextToken();
			int eq = pair.indexOf('=');
			try {
				String name = HttpRequest.decode(eq < 0 ? pair : pair.substring(0, eq), enc, true);
				String value = eq < 0 ? "" : HttpRequest.decode(pair.substring(eq + 1), enc, true); //$NON-NLS-1$
				String[] old = (String[]) map.get(name);
				String[] values = new String[old == null ? 1 : old.length + 1];
				if (old != null) {
					System.arraycopy(old, 0, values, 0, old.length);
				}
				values[values.length - 1] = value;
				map.put(name, values);
			} catch (UnsupportedEncodingException e) {
				// an encoding that setCharacterEncoding accepted
			} catch (NumberFormatException e) {
				// a malformed escape: the pair is dropped
			}
		}
	}

	public String getParameter(String name) {
		String[] values = (String[]) getParameters().get(name);
		return values == null ? null : values[0];
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(getParameters().keySet());
	}

	public String[] getParameterValues(String name) {
		return (String[]) getParameters().get(name);
	}

	public Map getParameterMap() {
		return Collections.unmodifiableMap(getParameters());
	}

	public String getProtocol() {
		return http.getProtocol();
	}

	public String getScheme() {
		return http.getScheme();
	}

	public String getServerName() {
		return http.getServerName();
	}

	public int getServerPort() {
		return http.getServerPort();
	}

	public String getRemoteAddr() {
		return http.getRemoteAddr();
	}

	public String getRemoteHost() {
		return http.getRemoteHost();
	}

	public void setAttribute(String name, Object o) {
		if (o == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, o);
		}
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public Locale getLocale() {
		Enumeration locales = getLocales();
		return (Locale) locales.nextElement();
	}

	/** The Accept-Language locales in the order given, else the default locale. */
	public Enumeration getLocales() {
		List locales = new ArrayList();
		String accept = getHeader("Accept-Language"); //$NON-NLS-1$
		if (accept != null) {
			// Ranges are kept in header order, and any ";q=" weight is cut off and ignored. The
			// servlet API orders locales by preference, so "fr;q=0.5, en" gives fr first here,
			// where a container gives en first.
			StringTokenizer ranges = new StringTokenizer(accept, ","); //$NON-NLS-1$
			while (ranges.hasMoreTokens()) {
				String range = ranges.nextToken().trim();
				int semi = range.indexOf(';');
				String tag = (semi < 0 ? range : range.substring(0, semi)).trim();
				if (tag.length() > 0 && !tag.equals("*")) { //$NON-NLS-1$
					int dash = tag.indexOf('-');
					locales.add(dash < 0 ? new Locale(tag) : new Locale(tag.substring(0, dash), tag.substring(dash + 1)));
				}
			}
		}
		if (locales.isEmpty()) {
			locales.add(Locale.getDefault());
		}
		return Collections.enumeration(locales);
	}

	public boolean isSecure() {
		return "https".equals(getScheme()); //$NON-NLS-1$
	}

	/** A dispatcher for a path relative to this request's path, or under the context root ("/..."). */
	public RequestDispatcher getRequestDispatcher(String path) {
		if (getWebApp() == null || path == null) {
			return null;
		}
		if (!path.startsWith("/")) { //$NON-NLS-1$
			String current = getServletPath() + (getPathInfo() == null ? "" : getPathInfo()); //$NON-NLS-1$
			path = current.substring(0, current.lastIndexOf('/') + 1) + path;
		}
		return getWebApp().getRequestDispatcher(path);
	}

	public String getRealPath(String path) {
		return getWebApp() == null ? null : getWebApp().getRealPath(path);
	}

	public int getRemotePort() {
		return http.getRemotePort();
	}

	public String getLocalName() {
		return http.getLocalName();
	}

	public String getLocalAddr() {
		return http.getLocalAddr();
	}

	public int getLocalPort() {
		return http.getLocalPort();
	}
}
