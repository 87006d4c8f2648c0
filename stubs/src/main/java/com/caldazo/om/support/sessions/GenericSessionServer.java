/*
 * Stand-in for the platform's generic server-side session: the base of a session servant, which
 * knows its session type and entity type and makes the client-side proxy. Nothing is exported over
 * RMI here; the proxy calls the servant directly.
 */
package com.caldazo.om.support.sessions;

import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.sessions.Session;

import java.rmi.RemoteException;

public abstract class GenericSessionServer {

    protected final String sessionType;
    protected final String entityType;

    public GenericSessionServer(String sessionType, String entityType) throws RemoteException {
        this.sessionType = sessionType;
        this.entityType = entityType;
    }

    /** The session's trace logger. */
    protected abstract CTLogger getTraceAccess();

    /** Makes the client-side proxy of this session. */
    public abstract Session makeProxy();
}
