// Stand-in for the engine's session manager (com.ibm.ws.webcontainer.httpsession.SessionMgrComponentImpl).
package com.ibm.ws.webcontainer.httpsession;

import com.ibm.ws.webcontainer.WebContainer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Keeps the container's sessions in memory, by random id; a session that was idle past its timeout is dropped
 * when next looked up.
 */
public class SessionMgrComponentImpl {

	private final Map sessions = new HashMap();
	private final SecureRandom random = new SecureRandom();
	private WebContainer container;

	public void start(WebContainer webContainer) {
		container = webContainer;
		webContainer.setSessionManager(this);
	}

	/** Invalidates every session and leaves the container. */
	public void stop() {
		List all;
		synchronized (this) {
			all = new ArrayList(sessions.values());
		}
		for (Iterator i = all.iterator(); i.hasNext();) {
			((HttpSessionImpl) i.next()).invalidate();
		}
		if (container != null && container.getSessionManager() == this) {
			container.setSessionManager(null);
		}
	}

	/** The live session with this id, or null. */
	public HttpSessionImpl getSession(String id) {
		HttpSessionImpl session;
		synchronized (this) {
			session = (HttpSessionImpl) sessions.get(id);
		}
		if (session != null && session.isExpired()) {
			session.invalidate();
			return null;
		}
		if (session != null) {
			session.access();
		}
		return session;
	}

	public synchronized HttpSessionImpl createSession(ServletContext context) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			id.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
		}
		HttpSessionImpl session = new HttpSessionImpl(this, id.toString(), context);
		sessions.put(session.getId(), session);
		return session;
	}

	synchronized void remove(String id) {
		sessions.remove(id);
	}
}
