/*
 * Drives the SLO session end to end through the client proxy against the host fixture's database.
 * It clears the fixture, defines a simple model CSR and a combined model C1, provisions two SLOs
 * through the proxy, then checks lookups by name and by datasource. It then reads back evaluation
 * rows written with raw SQL, checking the time window, the resource filter, the selection of
 * latest rows and the answer for an unknown SLO name.
 */
package com.ibm.sa.sqm.slo.service.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.caldazo.server.HostFixture;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.spi.transfer.SloAssessmentIterator;
import com.ibm.sa.sqm.slo.service.transfer.SloAssessmentValue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The session as a client calls it: the proxy of SloSessionRemoteManager.makeProxy().
 */
public class SloSessionManagerTest {

    /**
     * Builds a timestamp on one fixed day from an "HH:mm" text, so at("10:15") is that day at
     * 10:15:00; the SQL literals below use the same day, so the two must stay in step.
     */
    private static Timestamp at(String time) {
        return Timestamp.valueOf("2026-03-01 " + time + ":00");
    }

    /**
     * Sorts the list in place and returns it, so name lists in no fixed order can be compared with
     * a sorted expected list; the list passed in must be mutable.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    public void clientCallsAnswerFromTheDatabase() throws Exception {
        // Clearing first keeps models and SLOs left by other tests out of the lookups below,
        // several of which count their results.
        HostFixture.clear();
        HostFixture.simpleModel("CSR", "Cell", "DS1", "percent", "lt", "95", "10", "BSC");
        CombinedKqiModelContent combined = HostFixture.combinedModel("C1");
        // SC gets no rules in the request, so its rule checked further down comes from this model,
        // including the operator set here.
        combined.setOperator(1);
        HostFixture.host().getKqiServer().createEntityByValue(combined);
        // Every call below goes through the proxy, as a remote client's would, so arguments and
        // results pass through it both ways.
        SloSessionManager client = (SloSessionManager) HostFixture.host().getSloSession().makeProxy();
        client.ping();
        assertArrayEquals(new String[] { "sqmSloAgent" }, client.getProvisioningAgents());
        // Two SLOs are provisioned: S1 on CSR with explicit rules of priority 2 and 3, the second
        // tagged "*", and SC on C1 with none; "&lt;" is the XML escape of "<".
        String response = client.provision(new ProvisioningRequest("me", HostFixture.request("<createOrUpdateSqmSlo>"
                + "<sqmSlo name='S1' kqiModelName='CSR'><rules><rule priority='2' tags='a' violationExpression='value &lt; 9'/>"
                + "<rule priority='3' tags='*' violationExpression='value &lt; 8'/></rules></sqmSlo>"
                + "<sqmSlo name='SC' kqiModelName='C1'/></createOrUpdateSqmSlo>"))).getResponse();
        // The response text is the failure message, so a failing run shows what the server
        // reported.
        assertFalse(response, response.contains("failure"));

        Slo s1 = client.getSloByName("S1");
        assertEquals("CSR", s1.getModelname());
        // The request names no rollup level for S1, yet it resolves to 1.
        assertEquals(1, s1.getRollupLevel());
        // Index 1 is the priority-3 rule, and the XML escape has come back as a plain "<".
        assertEquals("value < 8", s1.getRules()[1].getViolation());
        assertNull(client.getSloByName("S9"));
        // A datasource filter returns only SLOs on models of that datasource: S1 alone for DS1 and
        // nothing for DS2, while null returns SC first.
        assertEquals("S1", client.getSLO("DS1")[0].getName());
        assertEquals(1, client.getSLO("DS1").length);
        assertEquals("SC", client.getSLO(null)[0].getName());
        assertEquals("value < 90.0", client.getSLO(null)[0].getRules()[0].getViolation());
        assertEquals(0, client.getSLO("DS2").length);

        // The inserted rows are tied to S1 through its generated id in slo_id.
        int id = s1.getId();
        String insert = "INSERT INTO slm_slo_evaluation (slo_id, resourcename, startinterval, endinterval,"
                + " oldstate, newstate, kqivalue, weight) VALUES (" + id + ", ";
        // Resource A gets two consecutive 15-minute rows, state 0 to 1 and then 1 to 2; B gets one
        // row from 10:00 to 10:15.
        HostFixture.sql(insert + "'A', TIMESTAMP '2026-03-01 10:00:00', TIMESTAMP '2026-03-01 10:15:00', 0, 1, 96.5, 10)",
                insert + "'A', TIMESTAMP '2026-03-01 10:15:00', TIMESTAMP '2026-03-01 10:30:00', 1, 2, 89, 12)",
                insert + "'B', TIMESTAMP '2026-03-01 10:00:00', TIMESTAMP '2026-03-01 10:15:00', 0, 0, 97, 5)");
        // The 10:00 to 11:00 window filtered on A returns both A rows in start order and none of
        // B's.
        SloAssessmentIterator it = client.getAssessmentResults("S1", at("10:00"), at("11:00"), "A");
        SloAssessmentValue v = it.next();
        assertEquals(at("10:00"), v.getStartInterval());
        assertEquals(at("10:15"), v.getEndInterval());
        assertEquals(0, v.getOldState());
        assertEquals(1, v.getNewState());
        assertEquals(96.5, v.getKqiValue(), 0);
        assertEquals(10, v.getWeightValue(), 0);
        assertEquals(89, it.next().getKqiValue(), 0);
        assertFalse(it.hasNext());
        // For A only the 10:15 row counts as latest, so the single value has new state 2.
        it = client.getLatestAssessmentResults("S1", "A");
        assertEquals(2, it.next().getNewState());
        assertFalse(it.hasNext());
        // An unknown SLO gives null here, whereas the resource name queries below give an empty
        // list.
        assertNull(client.getLatestAssessmentResults("S9", "A"));
        assertEquals(Arrays.asList("A", "B"), sorted(client.getEvaluatedResourceNames("S1", at("10:00"), at("10:15"))));
        // The 10:15 to 10:30 window names only A: the rows ending exactly at 10:15 are not
        // counted, while A's row starting then is.
        assertEquals(Arrays.asList("A"), client.getEvaluatedResourceNames("S1", at("10:15"), at("10:30")));
        assertTrue(client.getEvaluatedResourceNames("S9", at("10:00"), at("11:00")).isEmpty());
        // Latest names take no window and cover every resource with a row for S1.
        assertEquals(Arrays.asList("A", "B"), sorted(client.getLatestEvaluatedResourceNames("S1")));
    }
}
