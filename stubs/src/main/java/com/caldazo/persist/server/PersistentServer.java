/*
 * Stand-in for the platform's persistent server: it hands out database connections to the SQM
 * database. The settings come from sqm-database.properties on the class path (url, user, password);
 * the system properties sqm.database.url, sqm.database.user and sqm.database.password override them.
 */
package com.caldazo.persist.server;

import com.caldazo.persist.peer.PersistentPeer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class PersistentServer {

    private final String url;
    private final String user;
    private final String password;

    /**
     * Reads the database settings.
     */
    public PersistentServer() {
        Properties settings = new Properties();
        try (InputStream in = PersistentServer.class.getResourceAsStream("/sqm-database.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        url = System.getProperty("sqm.database.url", settings.getProperty("url"));
        user = System.getProperty("sqm.database.user", settings.getProperty("user"));
        password = System.getProperty("sqm.database.password", settings.getProperty("password"));
    }

    /**
     * Opens a connection to the database, with auto-commit off.
     */
    public PersistentPeer getPersistentPeer() throws SQLException {
        Connection connection = DriverManager.getConnection(url, user, password);
        connection.setAutoCommit(false);
        return new PersistentPeer(connection);
    }
}
