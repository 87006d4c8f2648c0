package com.caldazo.sm.kqims.om.kqi.pdm;

import com.caldazo.persist.server.PersistentServer;
import com.caldazo.service.ServerDN;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the KQI model services of a server access to that server's database, through one
 * persistence session per server.
 */
public class KQIPersistenceManager {

    /**
     * This is a plain HashMap, so it must only be touched inside static synchronized methods.
     * Entries are never removed, so a manager lives as long as the class does.
     */
    private static final Map<ServerDN, KQIPersistenceManager> managers = new HashMap<ServerDN, KQIPersistenceManager>();

    private final PSession session;

    private KQIPersistenceManager() {
        // Each manager owns its own PersistentServer, so servers never share a session.
        session = new PSession(new PersistentServer());
    }

    /**
     * Returns the persistence manager of the given server, creating it on first use.
     */
    public static synchronized KQIPersistenceManager getPersistenceManager(ServerDN dn) {
        // The lookup and the insert run under the class lock, so two first calls for the same
        // server get the same manager. A null server name is accepted as a key.
        KQIPersistenceManager manager = managers.get(dn);
        if (manager == null) {
            manager = new KQIPersistenceManager();
            managers.put(dn, manager);
        }
        return manager;
    }

    /**
     * Returns the persistence session of this manager.
     */
    public PSession getPersistenceSession() {
        return session;
    }

    /**
     * A persistence session: the database server the KQI models are stored in.
     */
    public static class PSession {
        private final PersistentServer server;

        PSession(PersistentServer server) {
            this.server = server;
        }

        /**
         * Returns the database server; its peers give the connections.
         */
        public PersistentServer getServer() {
            return server;
        }
    }
}
