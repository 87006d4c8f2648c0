/*
 * Tests SloApi over a persistence connection. Reading SLOs by datasource type or by package groups
 * each SLO's rules in priority order. The assessment queries include an interval that starts at
 * the lower bound and exclude one that starts at the upper bound. The setup stores three simple
 * models over two datasource types and opens a peer, which the @After method releases.
 */
package com.ibm.sa.sqm.slo.service.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.server.HostFixture;
import com.caldazo.sm.kqims.om.kqimodel.support.AggregationAlgorithm;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.SloRule;
import com.ibm.sa.sqm.slo.service.spi.transfer.SloAssessmentIterator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SloApi's rule grouping per SLO and the date bounds of its assessment queries.
 */
public class SloApiTest {

    private PersistentPeer peer;
    private SloApi api;

    @Before
    public void setUp() throws Exception {
        HostFixture.clear();
        HostFixture.simpleModel("M1", "Cell", "DS1", "number", "lt", "5", "10", "BSC");
        HostFixture.simpleModel("M2", "Service", "DS1", "number", "lt", "5", "10", "GROUP");
        HostFixture.simpleModel("M3", "Cell", "DS2", "number", "lt", "5", "10", "BSC");
        peer = new PersistentServer().getPersistentPeer();
        // The API works on the peer's connection, which release() gives back after each test.
        api = new SloApi(peer.getConnection());
    }

    @After
    public void release() {
        peer.release();
    }

    /** Stores an SLO whose rules have these priorities, in this order. */
    private Slo slo(String name, String model, String pkg, int... priorities) throws Exception {
        Slo s = new Slo();
        s.setName(name);
        s.setModelname(model);
        s.setRollupLevel(1);
        s.setAa(AggregationAlgorithm.None);
        s.setPackageName(pkg);
        List<SloRule> rules = new ArrayList<SloRule>();
        for (int p : priorities) {
            SloRule r = new SloRule();
            r.setPriority(p);
            r.setName(name + p);
            r.setTag("t" + p);
            r.setViolation("value < " + p);
            rules.add(r);
        }
        // An SLO given no priorities is stored with null rules, not an empty array.
        s.setRules(rules.isEmpty() ? null : rules.toArray(new SloRule[0]));
        // The created SLO is returned; assessmentQueriesTakeStartAndLeaveEnd takes its id from it.
        return api.createSlo(null, s);
    }

    /** SLO name to its rule names in order, "-" for none. */
    private static Map<String, String> rules(Slo[] slos) {
        Map<String, String> map = new TreeMap<String, String>();
        for (Slo s : slos) {
            List<String> names = new ArrayList<String>();
            // Null rules count as none and map to "-".
            for (SloRule r : s.getRules() == null ? new SloRule[0] : s.getRules()) {
                names.add(r.getName());
            }
            map.put(s.getName(), names.isEmpty() ? "-" : String.join(" ", names));
        }
        return map;
    }

    @Test
    public void groupsRulesPerSloInPriorityOrder() throws Exception {
        // A is given priorities 2 and 1 and reads back as "A1 A2"; C is given 3, 1, 2 and reads
        // back as "C1 C2 C3".
        slo("A", "M1", "P", 2, 1);
        slo("B", "M2", "P");
        slo("C", "M2", "Q", 3, 1, 2);
        slo("D", "M3", "P", 1);
        // DS1 gives the SLOs on M1 and M2, including B with no rules; D is on M3, so only DS2
        // returns it.
        assertEquals(Map.of("A", "A1 A2", "B", "-", "C", "C1 C2 C3"), rules(api.getSlo("DS1")));
        assertEquals(Map.of("D", "D1"), rules(api.getSlo("DS2")));
        // Package P gives A, B and D, leaving out C in Q. A null package gives all four.
        assertEquals(Map.of("A", "A1 A2", "B", "-", "D", "D1"),
                rules(api.getSloByPackage("P", HostFixture.host().getKqiServer())));
        assertEquals(4, api.getSloByPackage(null, HostFixture.host().getKqiServer()).length);
    }

    private static Timestamp at(String time) {
        // The argument is "mm:ss" within a fixed hour.
        return Timestamp.valueOf("2026-03-01 10:" + time);
    }

    private static List<String> starts(SloAssessmentIterator it) throws Exception {
        List<String> starts = new ArrayList<String>();
        while (it.hasNext()) {
            // Characters 11 to 16 of Timestamp.toString() are "HH:mm", so 10:15:00.0 gives
            // "10:15".
            starts.add(it.next().getStartInterval().toString().substring(11, 16));
        }
        return starts;
    }

    private List<String> names(String from, String to) throws Exception {
        List<String> names = api.getEvaluatedResourceNames("A", at(from), at(to));
        Collections.sort(names);
        return names;
    }

    @Test
    public void assessmentQueriesTakeStartAndLeaveEnd() throws Exception {
        int id = slo("A", "M1", null, 1).getId();
        // The created SLO is committed before rows that refer to its id are inserted through
        // HostFixture.sql.
        peer.getConnection().commit();
        String insert = "INSERT INTO slm_slo_evaluation (slo_id, resourcename, startinterval, endinterval, newstate)"
                + " VALUES (" + id + ", ";
        HostFixture.sql(insert + "'r1', TIMESTAMP '2026-03-01 10:00:00', TIMESTAMP '2026-03-01 10:15:00', 1)",
                insert + "'r1', TIMESTAMP '2026-03-01 10:15:00', TIMESTAMP '2026-03-01 10:30:00', 2)",
                insert + "'r1', TIMESTAMP '2026-03-01 10:30:00', TIMESTAMP '2026-03-01 10:45:00', 3)",
                insert + "'r2', TIMESTAMP '2026-03-01 10:15:00', TIMESTAMP '2026-03-01 10:30:00', 4)");
        // For r1, only the 10:15 row qualifies between 10:15:00 and 10:30:00. It starts at the
        // lower bound, while the 10:30 row starts at the upper bound.
        assertEquals(Arrays.asList("10:15"), starts(api.getAssessmentResults("A", at("15:00"), at("30:00"), "r1")));
        // Widening the bounds by one second on each side takes in both the 10:15 and 10:30 rows.
        assertEquals(Arrays.asList("10:15", "10:30"), starts(api.getAssessmentResults("A", at("14:59"), at("30:01"), "r1")));
        assertFalse(api.getAssessmentResults("A", at("15:00"), at("30:00"), "r3").hasNext());
        assertEquals(Arrays.asList("r1", "r2"), names("00:00", "45:00"));
        assertEquals(Arrays.asList("r1"), names("30:00", "45:00"));
        // r2 starts at 10:15:00, before 10:15:01, and r1's 10:30 row starts at the upper bound, so
        // neither qualifies.
        assertEquals(Arrays.asList(), names("15:01", "30:00"));
        // The latest result per resource is the last start: 10:30 for r1 and 10:15 for r2.
        assertEquals(Arrays.asList("10:30"), starts(api.getLatestAssessmentResults("A", "r1")));
        assertEquals(Arrays.asList("10:15"), starts(api.getLatestAssessmentResults("A", "r2")));
        List<String> latest = api.getLatestEvaluatedResourceNames("A");
        Collections.sort(latest);
        assertEquals(Arrays.asList("r1", "r2"), latest);
    }
}
