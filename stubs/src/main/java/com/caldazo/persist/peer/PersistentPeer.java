/*
 * Stand-in for the platform's persistent peer: one borrowed database connection. Callers commit
 * their work; release() rolls back whatever is uncommitted and closes the connection.
 */
package com.caldazo.persist.peer;

import java.sql.Connection;
import java.sql.SQLException;

public class PersistentPeer {

    private final Connection connection;

    public PersistentPeer(Connection connection) {
        this.connection = connection;
    }

    /**
     * Returns the connection (auto-commit off).
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Rolls back uncommitted work and closes the connection.
     */
    public void release() {
        try {
            try {
                connection.rollback();
            } finally {
                connection.close();
            }
        } catch (SQLException ignored) {
            // the connection is gone either way
        }
    }
}
