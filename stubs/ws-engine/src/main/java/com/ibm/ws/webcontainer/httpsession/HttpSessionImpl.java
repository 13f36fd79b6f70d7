// Stand-in for the engine's session (com.ibm.ws.webcontainer.httpsession), a sibling of SessionMgrComponentImpl.
package com.ibm.ws.webcontainer.httpsession;

import com.ibm.ws.webcontainer.session.IHttpSession;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionContext;

/**
 * An in-memory session: attributes, security information and times; 30 minutes idle timeout by default.
 */
public class HttpSessionImpl implements IHttpSession {

	private final SessionMgrComponentImpl manager;
	private final String id;
	private final ServletContext context;
	private final long creationTime = System.currentTimeMillis();
	private long lastAccessedTime = creationTime;
	private int maxInactiveInterval = 1800;
	private final Hashtable attributes = new Hashtable();
	private Object securityInfo;
	private boolean valid = true;
	private boolean isNew = true;

	HttpSessionImpl(SessionMgrComponentImpl manager, String id, ServletContext context) {
		this.manager = manager;
		this.id = id;
		this.context = context;
	}

	synchronized void access() {
		lastAccessedTime = System.currentTimeMillis();
		isNew = false;
	}

	synchronized boolean isExpired() {
		return maxInactiveInterval >= 0 && System.currentTimeMillis() - lastAccessedTime > maxInactiveInterval * 1000L;
	}

	public boolean isValid() {
		return valid;
	}

	private void checkValid() {
		if (!valid) {
			throw new IllegalStateException("Session " + id + " is invalidated"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Object getSecurityInfo() {
		checkValid();
		return securityInfo;
	}

	public void putSecurityInfo(Object info) {
		checkValid();
		securityInfo = info;
	}

	public long getCreationTime() {
		checkValid();
		return creationTime;
	}

	public String getId() {
		return id;
	}

	/**
	 * This stub returns the time even after invalidate, whereas the Servlet API's HttpSession
	 * throws IllegalStateException for an invalidated session.
	 */
	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	public ServletContext getServletContext() {
		return context;
	}

	public void setMaxInactiveInterval(int interval) {
		maxInactiveInterval = interval;
	}

	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	public HttpSessionContext getSessionContext() {
		return null;
	}

	public Object getAttribute(String name) {
		checkValid();
		return attributes.get(name);
	}

	public Object getValue(String name) {
		return getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		checkValid();
		return attributes.keys();
	}

	public String[] getValueNames() {
		checkValid();
		return (String[]) Collections.list(attributes.keys()).toArray(new String[0]);
	}

	/**
	 * Unlike the Servlet API's HttpSession contract, this stub notifies no
	 * HttpSessionBindingListener or attribute listener when a value is bound, replaced or removed.
	 */
	public void setAttribute(String name, Object value) {
		checkValid();
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		checkValid();
		attributes.remove(name);
	}

	public void removeValue(String name) {
		removeAttribute(name);
	}

	public void invalidate() {
		checkValid();
		valid = false;
		attributes.clear();
		securityInfo = null;
		manager.remove(id);
	}

	public boolean isNew() {
		checkValid();
		return isNew;
	}
}
