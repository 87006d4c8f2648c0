/*
 * Stand-in for the platform's data source type session: reads the data source types from the table
 * sa_ds_type.
 */
package com.caldazo.sqm.data.type.service.session;

import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.sqm.data.DataSourceException;
import com.caldazo.sqm.data.type.service.spi.transfer.DataSourceType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DSTManager implements DSTManagerLocal {

    private final PersistentServer server;

    public DSTManager(PersistentServer server) {
        this.server = server;
    }

    public List<DataSourceType> searchForAllDataSourceTypes() throws DataSourceException {
        PersistentPeer peer = null;
        try {
            peer = server.getPersistentPeer();
            List<DataSourceType> types = new ArrayList<DataSourceType>();
            try (Statement s = peer.getConnection().createStatement();
                    ResultSet rs = s.executeQuery("SELECT name FROM sa_ds_type ORDER BY name")) {
                while (rs.next()) {
                    types.add(new DataSourceType(rs.getString(1)));
                }
            }
            return types;
        } catch (SQLException e) {
            throw new DataSourceException("Cannot read the data source types", e);
        } finally {
            if (peer != null) {
                peer.release();
            }
        }
    }
}
