/*
 * Stand-in for the platform's session registrar: the server's directory of sessions, by session
 * type and name (e.g. "ds.type", "default").
 */
package com.caldazo.service.registrar;

import com.caldazo.service.OMException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionRegistrar {

    private static final SessionRegistrar REGISTRAR = new SessionRegistrar();

    private final Map<String, Object> sessions = new ConcurrentHashMap<String, Object>();

    public static SessionRegistrar getSessionRegistrar() {
        return REGISTRAR;
    }

    /** Registers (or replaces) a session. */
    public void registerSession(String sessionType, String name, Object session) {
        sessions.put(sessionType + "/" + name, session);
    }

    /** Returns the registered session; throws when there is none. */
    public Object lookupSession(String sessionType, String name) throws OMException {
        Object session = sessions.get(sessionType + "/" + name);
        if (session == null) {
            throw new OMException("No session " + name + " of type " + sessionType + " is registered");
        }
        return session;
    }
}
