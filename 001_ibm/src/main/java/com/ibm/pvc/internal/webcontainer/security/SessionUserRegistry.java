/*
 * Keeps one process-wide table mapping HTTP session id to security token, reached through a
 * synchronized lazy singleton that refuses cloning. FormLogoutProcessor removes a session's entry
 * before invalidating the session.
 */
package com.ibm.pvc.internal.webcontainer.security;

import java.util.Hashtable;

public class SessionUserRegistry {

    // Session ID, Security Token
    private Hashtable sessions = new Hashtable();

    private SessionUserRegistry() {

    }

    private static SessionUserRegistry _instance = null;

    public static synchronized SessionUserRegistry instance() {
        if (_instance == null) {
            _instance = new SessionUserRegistry();
        }
        return _instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Hashtable makes each call thread-safe on its own and throws NullPointerException for a null
     * id or token; a repeated id replaces the earlier token.
     */
    public void setSessionToken(String sessionId, String securityToken) {
        sessions.put(sessionId, securityToken);
    }

    public String getSessionToken(String sessionId) {
        return (String) sessions.get(sessionId);
    }

    /**
     * Removing an unknown id does nothing.
     */
    public void removeSessionToken(String sessionId) {
        sessions.remove(sessionId);
    }

}
