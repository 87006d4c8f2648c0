/*
 * Tests SLO provisioning requests sent to the host's SLO agent. The cases are create-or-update,
 * default rule generation, SLOs on the CellService model CSV, deletion, searches, validation
 * messages and the order of printed change events. The setup clears the fixture and stores the
 * three simple models every test uses. run captures standard output while a request runs, so that
 * printed events can be checked with the response.
 */
package com.ibm.sa.sqm.slo.provision.processor;

import static com.caldazo.server.HostFixture.simpleModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldazo.server.HostFixture;
import com.caldazo.server.ServiceHost;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.session.SloSessionRemoteManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/**
 * SLO provisioning through SLOServiceProcessor as the host joins it, one test per job.
 */
public class SLOServiceProcessorTest {

    /**
     * "gold" carries two tags and both expressions, and "rest" uses the wildcard tag with only a
     * violation expression. &lt; escapes < inside the XML attributes.
     */
    private static final String RULES = "<rules>"
            + "<rule name='gold' priority='1' tags='vip|gold' violationExpression='value &lt; 98' warningExpression='value &lt; 99'/>"
            + "<rule name='rest' priority='2' tags='*' violationExpression='value &lt; 90'/></rules>";

    private SloSessionRemoteManager session;

    @Before
    public void clear() throws Exception {
        HostFixture.clear();
        session = HostFixture.host().getSloSession();
        simpleModel("CSR", "Cell", "DS1", "percent", "lt", "95", "10", "BSC");
        simpleModel("SVC", "Service", "DS2", "number", "gt", "10", "8", "GROUP");
        simpleModel("CSV", "CellService", "DS2", "number", "gt", "10", "8", "BSC_SERVICE");
    }

    /** The response of the services, preceded by the SLO events printed while they ran. */
    private static String run(String services) throws Exception {
        // The original stream is saved so the finally block can restore it.
        PrintStream out = System.out;
        ByteArrayOutputStream events = new ByteArrayOutputStream();
        // Autoflush is on, so each printed event reaches the buffer before the response is built.
        System.setOut(new PrintStream(events, true));
        try {
            String response = HostFixture.provision(ServiceHost.SLO_AGENT, HostFixture.request(services));
            // Events come before the response; sendsChangeEvents cuts the text at "<?xml" to keep
            // only the events.
            return events + response;
        } finally {
            // Restored even when provisioning throws, so later tests print to the real console.
            System.setOut(out);
        }
    }

    private static String slo(String attributes, String content) {
        return "<createOrUpdateSqmSlo><sqmSlo " + attributes + ">" + content + "</sqmSlo></createOrUpdateSqmSlo>";
    }

    @Test
    public void createsThenKeepsThenReplacesSlo() throws Exception {
        String create = slo("name='S1' kqiModelName='CSR' kqiRollupLevel='CELL' package='P1'", "<key name='S1'/>" + RULES);
        assertTrue(run(create).contains("status=\"success\""));
        Slo first = session.getSloByName("S1");
        // The tags 'vip|gold' are stored as "gold|vip".
        assertEquals("gold|vip", first.getRules()[0].getTag());
        String same = run(create);
        // Resubmitting the identical request succeeds, prints no SLO event and keeps the same id.
        assertTrue(same, same.contains("status=\"success\"") && !same.contains("SLO event"));
        assertEquals(first.getId(), session.getSloByName("S1").getId());
        String changed = run(create.replace("value &lt; 90", "value &lt; 85"));
        assertTrue(changed, changed.contains("violationExpression=\"value &lt; 85\""));
        Slo replaced = session.getSloByName("S1");
        // A changed rule gives the SLO a new id. The expression reads back unescaped as "value <
        // 85".
        assertNotEquals(first.getId(), replaced.getId());
        assertEquals("value < 85", replaced.getRules()[1].getViolation());
        assertEquals(2, replaced.getRules().length);
    }

    @Test
    public void makesDefaultRuleFromModelThresholds() throws Exception {
        String response = run(slo("name='S2' kqiModelName='CSR'", "<key name='S2'/>"));
        // With no kqiRollupLevel given, the response reports CELL for the Cell model CSR.
        assertTrue(response, response.contains("<sqmSlo name=\"S2\" kqiModelName=\"CSR\" kqiRollupLevel=\"CELL\">"));
        // The generated rule gets priority 1 and the wildcard tag.
        assertTrue(response, response.contains("<rule name=\"GeneratedDefaultRule\" priority=\"1\""
                + " violationExpression=\"value &lt; 95.0\" warningExpression=\"value &lt; 104.5\" tags=\"*\"/>"));
        assertEquals("value < 95.0", session.getSloByName("S2").getRules()[0].getViolation());
    }

    @Test
    public void createsSloOnCompositeModel() throws Exception {
        String response = run(slo("name='S3' kqiModelName='CSV' kqiRollupLevel='BSC_SERVICE' dimension='2' aggregationAlgorithm='Max'",
                "<key name='S3'/><rules><rule name='r' priority='1' tags='*' violationExpression='value &gt; 10'"
                        + " aggregateViolationExpression='value &gt; 12 and value &lt; 1000' aggregateWarningExpression='value &gt;= 11'/></rules>")
                + slo("name='S4' kqiModelName='CSV' dimension='cell'", "<key name='S4'/>"));
        assertTrue(response, response.contains("kqiRollupLevel=\"BSC_SERVICE\" dimension=\"2\" aggregationAlgorithm=\"Max\""));
        // S4 gave dimension='cell' and no level, and is reported with level CELL_SERVICE,
        // dimension 1 and algorithm WMean.
        assertTrue(response, response.contains("kqiRollupLevel=\"CELL_SERVICE\" dimension=\"1\" aggregationAlgorithm=\"WMean\""));
        Slo s3 = session.getSloByName("S3");
        // The request gave dimension='2', yet S3 reads back with rollup level 22 and dimension 1.
        assertEquals(22, s3.getRollupLevel());
        assertEquals(1, s3.getDimension());
        assertEquals("value > 12 and value < 1000", s3.getRules()[0].getAggregateViolation());
        // S4 had no rules, yet its rule carries the aggregate violation "value > 10.0", which
        // matches CSV's operator gt and value 10.
        assertEquals("value > 10.0", session.getSloByName("S4").getRules()[0].getAggregateViolation());
    }

    @Test
    public void deletesSloAndReportsMissingOne() throws Exception {
        run(slo("name='S1' kqiModelName='CSR'", "<key name='S1'/>"));
        // One delete request names an existing SLO and a missing one.
        String response = run("<deleteSqmSlo><sqmSlo name='S1'/><sqmSlo name='NOPE'/></deleteSqmSlo>");
        // The request as a whole reports success, while NOPE gets its own failure entry.
        assertTrue(response, response.contains("<response service=\"deleteSqmSlo\" status=\"success\">"));
        assertTrue(response, response.contains("status=\"failure\" category=\"Object Deletion Error\""
                + " message=\"The SLO NOPE does not exist.\""));
        assertNull(session.getSloByName("S1"));
    }

    @Test
    public void searchesAllByPackageAndByName() throws Exception {
        run(slo("name='S1' kqiModelName='CSR' package='P1'", "<key name='S1'/>" + RULES)
                + slo("name='S2' kqiModelName='SVC' package='P2'", "<key name='S2'/>"));
        String response = run("<searchForAllSqmSlos id='all'/><searchForSqmSlosByPackage id='p' package='P1'/>"
                + "<searchForSqmSlosByPackage id='any'/><searchForSqmSloByName id='n' name='S2'/>"
                + "<searchForSqmSloByName id='none' name='S9'/>");
        // The text before the first response plus the five responses gives 6 parts, in request
        // order.
        String[] parts = response.split("<response ");
        assertEquals(6, parts.length);
        assertTrue(parts[1], parts[1].contains("name=\"S1\"") && parts[1].contains("name=\"S2\""));
        assertTrue(parts[2], parts[2].contains("name=\"S1\"") && !parts[2].contains("name=\"S2\""));
        // The rule without a warning expression is written without that attribute.
        assertTrue(parts[2], parts[2].contains("<rule name=\"rest\" priority=\"2\" violationExpression=\"value &lt; 90\" tags=\"*\"/>"));
        // A package search with no package attribute returns every SLO.
        assertTrue(parts[3], parts[3].contains("name=\"S1\"") && parts[3].contains("name=\"S2\""));
        assertTrue(parts[4], parts[4].contains("name=\"S2\"") && !parts[4].contains("name=\"S1\""));
        // A name search that matches nothing returns an empty, self-closing success response.
        assertTrue(parts[5], parts[5].startsWith("service=\"searchForSqmSloByName\" status=\"success\" searchId=\"none\"/>"));
    }

    @Test
    public void reportsValidationErrorsWithBundleMessages() throws Exception {
        // Each of the four requests breaks one validation rule.
        String response = run(slo("name='V1' kqiModelName='NOMODEL'", "")
                + slo("name='V2' kqiModelName='CSR' kqiRollupLevel='GROUP'", "")
                + slo("name='V3' kqiModelName='CSR'", "<rules><rule name='a' priority='2' tags='a' violationExpression='value &lt; 1'/>"
                        + "<rule name='b' priority='2' tags='b' violationExpression='value &lt; 1'/></rules>")
                + slo("name='V4' kqiModelName='CSR'", "<rules><rule name='a' priority='1' tags='*' violationExpression='value &lt; 1'/>"
                        + "<rule name='b' priority='2' tags='b' violationExpression='value &lt;'/></rules>"));
        for (String message : new String[] {
            "SLO V1: the KQI model NOMODEL does not exist or its name is not valid.",
            "SLO V2: the rollup level is not a level of the resource type of the KQI model.",
            "Rule (priority 2, tags b) of SLO V3: priority 2 is already used by the rule before it.",
            "Rule (priority 1, tags *) of SLO V4: the wildcard tag * must stand alone, in the last rule (tags *).",
            "Rule (priority 2, tags b) of SLO V4: the violation expression &quot;value &amp;lt;&quot; of rule b is not valid." }) {
            assertTrue(response, response.contains("<error category=\"SLO Validation Error\" message=\"" + message + "\"/>"));
        }
        assertFalse(response, response.contains("status=\"success\""));
        // Every request failed, so no SLO was stored.
        assertEquals(0, session.getSLOByPackage(null).length);
    }

    @Test
    public void sendsChangeEvents() throws Exception {
        // C1 is stored directly through the servant, and the SLO on it reports
        // dataSourceType=null.
        HostFixture.host().getKqiServer().createEntityByValue(HostFixture.combinedModel("C1"));
        String rule = "<rules><rule priority='1' tags='*' violationExpression='value &lt; 1'/></rules>";
        // The sequence is: create S1, resubmit it unchanged (no event), change its rule (Update),
        // move it to SVC, create S2 on C1, and delete both.
        String events = run(slo("name='S1' kqiModelName='CSR'", rule) + slo("name='S1' kqiModelName='CSR'", rule)
                + slo("name='S1' kqiModelName='CSR'", rule.replace("1'/>", "2'/>"))
                + slo("name='S1' kqiModelName='SVC'", rule) + slo("name='S2' kqiModelName='C1'", rule)
                + "<deleteSqmSlo><sqmSlo name='S1'/><sqmSlo name='S2'/></deleteSqmSlo>");
        // Moving S1 from CSR to SVC prints a Delete on DS1 and then a Create on DS2. The empty
        // last element makes the expected text end with a line separator.
        assertEquals(String.join(System.lineSeparator(), "SLO event: Create slo=S1 dataSourceType=DS1",
                "SLO event: Update slo=S1 dataSourceType=DS1", "SLO event: Delete slo=S1 dataSourceType=DS1",
                "SLO event: Create slo=S1 dataSourceType=DS2", "SLO event: Create slo=S2 dataSourceType=null",
                "SLO event: Delete slo=S1 dataSourceType=DS2", "SLO event: Delete slo=S2 dataSourceType=null", ""),
                events.substring(0, events.indexOf("<?xml")));
    }
}
