package com.caldazo.server;

import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.support.CalculationMethod;
import com.caldazo.sm.kqims.om.kqimodel.support.CombinedComputation;
import com.caldazo.sm.kqims.om.kqimodel.support.RollupFormula;
import com.caldazo.sm.kqims.om.kqimodel.support.WindowType;

import java.sql.Statement;

/**
 * One service host for all tests, over the database stand-in with a few resource types, rollup
 * levels and data source types. Cell (levels CELL, BSC, ALL) and Service (SERVICE, GROUP, ALL) are
 * plain types; CellService is their composite. Triple is a composite of Area (A0), Band (B0, B1, B2)
 * and Class (C0, C1); Loose a composite whose one level names no base levels.
 */
public final class HostFixture {

    /**
     * Deletes clear evaluations, SLOs and models before the levels and types they name; inserts
     * add each type before its levels. baselevels takes one level id per base type, in basetypes
     * order: CELL_SERVICE '1,11' is CELL with SERVICE, and T_Z '41,53,62' is A0, B2, C1.
     */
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
        "INSERT INTO sa_res_restype (pkuid, userlabel, typekind, basetypes) VALUES ('RT_A', 'Area', 'SIMPLE', NULL),"
                + " ('RT_B', 'Band', 'SIMPLE', NULL), ('RT_C', 'Class', 'SIMPLE', NULL),"
                + " ('RT_ABC', 'Triple', 'COMPOSITE', 'RT_A,RT_B,RT_C'), ('RT_LOOSE', 'Loose', 'COMPOSITE', 'RT_CELL,RT_SVC')",
        "INSERT INTO sa_res_rolluplevel (id, restype_fk, name, levelnum, baselevels) VALUES (41, 'RT_A', 'A0', 0, NULL),"
                + " (51, 'RT_B', 'B0', 0, NULL), (52, 'RT_B', 'B1', 10, NULL), (53, 'RT_B', 'B2', 20, NULL),"
                + " (61, 'RT_C', 'C0', 0, NULL), (62, 'RT_C', 'C1', 10, NULL), (71, 'RT_ABC', 'T_BASE', 0, '41,51,61'),"
                + " (72, 'RT_ABC', 'T_Y', 10, '41,51,62'), (73, 'RT_ABC', 'T_X', 10, '41,52,61'),"
                + " (74, 'RT_ABC', 'T_V', 20, '41,52,62'), (75, 'RT_ABC', 'T_Z', 30, '41,53,62'), (81, 'RT_LOOSE', 'LOOSE', 0, NULL)",
        "INSERT INTO sa_ds_type (name) VALUES ('DS1'), ('DS2')" };

    private static ServiceHost host;

    private HostFixture() {
    }

    /** The host, created once after the resource types are in place. */
    public static synchronized ServiceHost host() throws Exception {
        // The type rows are written only once, before the host is built; later calls reuse the
        // same host.
        if (host == null) {
            sql(TYPES);
            host = new ServiceHost();
        }
        return host;
    }

    /** Removes every model, SLO and evaluation row; resource types stay. */
    public static void clear() throws Exception {
        // Calls host() first so the type rows exist before the model and SLO rows are deleted.
        host();
        sql("DELETE FROM slm_slo_evaluation", "DELETE FROM slm_slo_catalog",
                "DELETE FROM sa_kqi_simplemodel", "DELETE FROM sa_kqi_combmodel");
    }

    /** Runs statements in one transaction. */
    public static void sql(String... statements) throws Exception {
        PersistentPeer peer = new PersistentServer().getPersistentPeer();
        // One commit after all the statements. A failing statement throws before the commit, and
        // the peer is released either way.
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
        // Every request runs as user "tester".
        return host().provision(agent, new ProvisioningRequest("tester", document)).getResponse();
    }

    /** Wraps service elements in a request document. */
    public static String request(String services) {
        return "<requests>" + services + "</requests>";
    }

    /**
     * Creates a simple model through the simple-model agent, e.g. ("M", "Cell", "DS1", "percent",
     * "lt", "95", "10", "BSC"): violation threshold 95, warning level 10, rolled up to BSC.
     */
    public static void simpleModel(String name, String resourceType, String dataSourceType, String unit,
            String operator, String violation, String warningLevel, String rollupLevel) throws Exception {
        String response = provision(ServiceHost.SIMPLE_MODEL_AGENT, request("<createSimpleKQIModel>"
                + "<simpleKQIModel resourceType='" + resourceType + "' datasourceType='" + dataSourceType
                + "' category='Net' unit='" + unit + "'><key name='" + name + "'/>"
                + "<kpi contextName='c' processBlock='p' expression='x' resourceVariable='r'/>"
                + "<thresholdInfo warningThreshold='" + warningLevel + "' violationThreshold='" + violation
                + "' operator='" + operator + "'/><rollup type='combiner'><rollupLevel name='" + rollupLevel
                + "'/></rollup></simpleKQIModel></createSimpleKQIModel>"));
        // Any response without status="success" fails the setup, with the response as the message.
        if (!response.contains("status=\"success\"")) {
            throw new IllegalStateException(response);
        }
    }

    /** A combined computation of the formula over a (model S1 at level CELL) and b (S2 at BSC, the weight). */
    public static CombinedComputation computation(String formula) throws Exception {
        // The formula text is prefixed with its length: "a/b*100" becomes "7:a/b*100".
        return (CombinedComputation) new CombinedComputation().unmarshal(formula.length() + ":" + formula
                + "-1:21:a2:S13:1.01:13:Sum4:Mean5:false1:b2:S23:2.51:25:WMean3:Max4:true");
    }

    /**
     * A combined model of Cell at level CELL, category Net, package P1, percent with violation
     * threshold 0.9: a/b*100 every 15 minutes over a sliding window of 4, rolled up to BSC and ALL.
     */
    public static CombinedKqiModelContent combinedModel(String name) throws Exception {
        CombinedKqiModelContent m = new CombinedKqiModelContent();
        m.setModelName(name);
        // RT_CELL is the key of the Cell resource type inserted in TYPES.
        m.setResourceType_FK("RT_CELL");
        m.setResourceTypeName("Cell");
        // Rollup id 1 is level CELL of Cell in TYPES.
        m.setRollupId(1);
        m.setCategory("Net");
        m.setPackageName("P1");
        m.setUnit(4);
        m.setContractable(true);
        m.setViolationThreshold(0.9);
        m.storeComputation(computation("a/b*100"));
        m.storeCalculationMethod(CalculationMethod.Periodic);
        m.setPeriodicity(15);
        m.setPeriodicityUnit(0);
        m.setWindowType(WindowType.SLIDING.getOrdinal());
        m.setWindowSize(4);
        m.storeRollupComputation(RollupFormula.unmarshalFormula("C1T2,3;WMean;Sum;;"));
        return m;
    }
}
