/*
 * Stand-in for the platform's generic client-side session: the base of a session proxy, which knows
 * its session type and entity type.
 */
package com.caldazo.om.support.sessions;

import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.sessions.Session;

import java.io.Serializable;

public abstract class GenericSession implements Session, Serializable {

    private static final long serialVersionUID = 1L;

    protected final String sessionType;
    protected final String entityType;

    public GenericSession(String sessionType, String entityType) {
        this.sessionType = sessionType;
        this.entityType = entityType;
    }

    /** The session's trace logger. */
    protected abstract CTLogger getTraceAccess();
}
