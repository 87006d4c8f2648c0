package com.caldazo.server;

import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.provision.core.spi.ProvisioningRequest;

import java.sql.Statement;

/**
 * One service host for all tests, over the database stand-in with a few resource types, rollup
 * levels and data source types. Cell (levels CELL, BSC, ALL) and Service (SERVICE, GROUP, ALL) are
 * plain types; CellService is their composite.
 */
public final class HostFixture {

    private static final String[] TYPES = {
        "DELETE FROM slm_slo_evaluation", "DELETE FROM slm_slo_catalog",
        "DELETE FROM sa_kqi_simplemodel", "DELETE FROM sa_kqi_combmodel",
        "DELETE FROM sa_res_rolluplevel", "DELETE FROM sa_res_restype", "DELETE FROM sa_ds_type",
        "INSERT INTO sa_res_restype (pkuid, userlabel, typekind) VALUES ('RT_CELL', 'Cell', 'SIMPLE')",
        "INSERT INTO sa_res_restype (pkuid, userlabel, typekind) VALUES ('RT_SVC', 'Service', 'SIMPLE')",
        "INSERT INTO sa_res_restype (pkuid, userlabel, typekind, basetypes)"
                + " VALUES ('RT_CS', 'CellService', 'COMPOSITE', 'RT_CELL,RT_SVC')",
        "INSERT INTO sa_res_rolluplevel (id, restype_fk, name, levelnum)"
                + " VALUES (1, 'RT_CELL', 'CELL', 0), (2, 'RT_CELL', 'BSC', 10), (3, 'RT_CELL', 'ALL', 100),"
                + " (11, 'RT_SVC', 'SERVICE', 0), (12, 'RT_SVC', 'GROUP', 10), (13, 'RT_SVC', 'ALL', 100)",
        "INSERT INTO sa_res_rolluplevel (id, restype_fk, name, levelnum, baselevels)"
                + " VALUES (21, 'RT_CS', 'CELL_SERVICE', 0, '1,11'), (22, 'RT_CS', 'BSC_SERVICE', 10, '2,11'),"
                + " (23, 'RT_CS', 'CELL_GROUP', 10, '1,12'), (24, 'RT_CS', 'BSC_GROUP', 20, '2,12'),"
                + " (25, 'RT_CS', 'ALL_ALL', 200, '3,13')",
        "INSERT INTO sa_ds_type (name) VALUES ('DS1'), ('DS2')" };

    private static ServiceHost host;

    private HostFixture() {
    }

    /** The host, created once after the resource types are in place. */
    public static synchronized ServiceHost host() throws Exception {
        if (host == null) {
            sql(TYPES);
            host = new ServiceHost();
        }
        return host;
    }

    /** Removes every model, SLO and evaluation row; resource types stay. */
    public static void clear() throws Exception {
        host();
        sql("DELETE FROM slm_slo_evaluation", "DELETE FROM slm_slo_catalog",
                "DELETE FROM sa_kqi_simplemodel", "DELETE FROM sa_kqi_combmodel");
    }

    /** Runs statements in one transaction. */
    public static void sql(String... statements) throws Exception {
        PersistentPeer peer = new PersistentServer().getPersistentPeer();
        try (Statement s = peer.getConnection().createStatement()) {
            for (String statement : statements) {
                s.executeUpdate(statement);
            }
            peer.getConnection().commit();
        } finally {
            peer.release();
        }
    }

    /** Runs a request document through an agent as user "tester" and returns the response. */
    public static String provision(String agent, String document) throws Exception {
        return host().provision(agent, new ProvisioningRequest("tester", document)).getResponse();
    }

    /** Wraps service elements in a request document. */
    public static String request(String services) {
        return "<requests>" + services + "</requests>";
    }
}
