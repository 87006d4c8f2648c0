/*
 * Drives the simple model agent with request batches covering create, update, delete,
 * createOrUpdate, tag add and delete, the four searches, and search-update and search-delete, then
 * checks both the response text and the stored models. The svc helper wraps one keyed model
 * element in a service element, and run joins several such services into one request, so a batch
 * can mix outcomes. By default a failed entry does not stop the rest, while onError='stop' ends
 * processing at the first failure. Data source lists and KQI parameters get their own rule tests.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import static com.caldazo.server.HostFixture.provision;
import static com.caldazo.server.HostFixture.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caldazo.server.HostFixture;
import com.caldazo.server.ServiceHost;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.support.TagEnum;

import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Simple KQI model provisioning through SimpleModelServiceProcessor as the host joins it: one test
 * per job, then the data source and KQI parameter rules.
 */
public class SimpleModelServiceProcessorTest {

    /**
     * Attributes a create needs to pass: resource type, data source and unit.
     */
    private static final String CELL = "resourceType='Cell' datasourceType='DS1' unit='number'";
    private static final String KPI = "<kpi contextName='c' processBlock='p' expression='x' resourceVariable='r'/>";
    /**
     * Counted to tell how many entries succeeded.
     */
    private static final String OK = "status=\"success\"";

    @Before
    public void clear() throws Exception {
        HostFixture.clear();
    }

    /** A service element holding one model element with a key. */
    static String svc(String service, String attributes, String name, String body) {
        return "<" + service + "><simpleKQIModel " + attributes + "><key name='" + name + "'/>" + body
                + "</simpleKQIModel></" + service + ">";
    }

    static String create(String name, String attributes, String body) {
        return svc("createSimpleKQIModel", attributes, name, body);
    }

    static String run(String... services) throws Exception {
        return provision(ServiceHost.SIMPLE_MODEL_AGENT, request(String.join("", services)));
    }

    static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so a match at the very end still counts;
        // Pattern.quote makes part literal. count("a,b,", ",") splits into a, b and an empty
        // piece, giving 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    static KqiModelContent stored(String name) throws Exception {
        return HostFixture.host().getKqiServer().findKqiModel(name);
    }

    static String inputs(String name) throws Exception {
        return ((SimpleKqiModelContent) stored(name)).getInputs();
    }

    @Test
    public void createsEveryPayloadKindInOneRequest() throws Exception {
        // Six creates, one per payload kind: KPI with thresholds, tags and rollup; KPI with a
        // parameter; historical; running; expression KQI; formula KQI. H, R, E and F refer to K,
        // created earlier in the same batch.
        String r = run(create("K", CELL, KPI + "<thresholdInfo warningThreshold='9' violationThreshold='5' operator='gt'/>"
                        + "<instantiationTags><instantiationTag name='gold'/></instantiationTags>"
                        + "<rollup><rollupLevel name='BSC'/></rollup>"),
                create("KP", CELL, KPI.replace("/>", "><parameter name='cell'/></kpi>")),
                create("H", CELL, "<historical input='K' window='4' timeslice='2' formula='MovingStdDev'/>"),
                create("R", CELL, "<running input='K' formula='RunningSum'/>"),
                create("E", CELL, "<kqi expression='Average'><parameter name='K'/></kqi>"),
                create("F", CELL, "<kqi formula='a+b'><parameter name='a' model='K' aggregate='max'/>"
                        + "<parameter name='b' model='H'/></kqi>"));
        assertEquals(r, 6, count(r, OK));
        assertEquals(r, 0, count(r, "failure"));
        assertTrue(r, r.contains("<instantiationTag name=\"gold\"/>") && r.contains("<rollupLevel name=\"BSC\"/>"));
        // The KPI's resourceVariable r is what the stored model reports as its resolved aliases.
        assertEquals("r", ((SimpleKqiModelContent) stored("K")).getResolvedAliases());
        // H was sent with unit number yet is expected to store unit 19.
        assertEquals(Integer.valueOf(19), stored("H").getUnit());
        assertEquals("K", inputs("R"));
        assertEquals("K", inputs("E"));
        // Formula inputs are stored per parameter as name;model;aggregate joined by |: aggregate
        // max becomes Max and a missing aggregate becomes None.
        assertEquals("a;K;Max|b;H;None", inputs("F"));
    }

    @Test
    public void updateShowsModelBeforeAndAfter() throws Exception {
        run(create("U", CELL, KPI));
        String r = run(svc("updateSimpleKQIModel", "description='new'", "U", "<running input='X' timeslice='1' formula='RunningMax'/>"));
        // The update response holds the model before the after marker and the updated model
        // following it, so parts[0] is the old state.
        String[] parts = r.split("<after>");
        assertTrue(r, parts[0].contains(OK) && parts[0].contains("<kpi ") && !parts[0].contains("new"));
        assertTrue(r, parts[1].contains("description=\"new\"") && parts[1].contains("<running input=\"X\""));
        assertEquals("X", inputs("U"));
    }

    @Test
    public void deleteRemovesModel() throws Exception {
        run(create("D", CELL, KPI));
        String r = run(svc("deleteSimpleKQIModel", "", "D", ""));
        assertTrue(r, r.contains(OK) && r.contains("<key name=\"D\"/>"));
        assertNull(stored("D"));
    }

    @Test
    public void createOrUpdateCreatesThenUpdatesInOneBatch() throws Exception {
        String r = run(svc("createOrUpdateSimpleKQIModel", CELL, "C", KPI),
                svc("createOrUpdateSimpleKQIModel", CELL + " description='b'", "C", KPI));
        assertEquals(r, 2, count(r, OK));
        assertEquals(r, 1, count(r, "<after>"));
        assertEquals("b", stored("C").getDescription());
    }

    @Test
    public void addsAndDeletesTags() throws Exception {
        run(create("T", CELL, KPI + "<instantiationTags><instantiationTag name='a'/><instantiationTag name='b'/></instantiationTags>"));
        // Deleting tag x, which the model lacks, still succeeds; only a is removed, leaving b and
        // c.
        String r = run(svc("addSimpleKQIModelTags", "", "T", "<instantiationTags><instantiationTag name='c'/></instantiationTags>"),
                svc("deleteSimpleKQIModelTags", "", "T", "<instantiationTags><instantiationTag name='a'/>"
                        + "<instantiationTag name='x'/></instantiationTags>"));
        assertEquals(r, 2, count(r, OK));
        assertEquals(new HashSet<String>(Arrays.asList("b", "c")), new HashSet<String>(
                Arrays.asList(stored("T").extractTagList().getTags(TagEnum.KQIINSTANTIATION))));
    }

    @Test
    public void searchesByEachParameter() throws Exception {
        // S3 has category net but a different resource type, so the category and type searches
        // select different sets.
        run(create("S1", CELL + " category='net' package='P'", KPI), create("S2", CELL + " category='svc'", KPI),
                create("S3", "resourceType='CellService' datasourceType='DS1' unit='number' category='net'", KPI));
        String[] r = run("<searchForSimpleKQIModelsByCategory category='NET'/>",
                "<searchForSimpleKQIModelsByRT resourceType='CellService'/>",
                "<searchForSimpleKQIModelsByPackage package='P'/>", "<searchForAllSimpleKQIModels/>").split("<response ");
        // Category NET finds models stored as net, so case is ignored.
        assertEquals("S1 S3", keys(r[1]));
        assertEquals("S3", keys(r[2]));
        assertEquals("S1", keys(r[3]));
        assertEquals("S1 S2 S3", keys(r[4]));
        // A search response carries each model's full content, KPI included.
        assertTrue(r[4], r[4].contains("<kpi contextName=\"c\""));
    }

    private static String keys(String response) {
        StringBuilder s = new StringBuilder();
        // \w+ matches letters, digits and underscore, enough for the names used here.
        java.util.regex.Matcher m = Pattern.compile("<key name=\"(\\w+)\"").matcher(response);
        while (m.find()) {
            s.append(s.length() == 0 ? "" : " ").append(m.group(1));
        }
        return s.toString();
    }

    @Test
    public void searchUpdateAndSearchDeleteApplyToEachModelFound() throws Exception {
        run(create("A", CELL + " package='P'", KPI), create("B", CELL + " package='P'", KPI), create("C", CELL, KPI));
        // The search selects the models in package P, and the bare model element's description is
        // applied to each of them.
        String r = run("<searchUpdateSimpleKQIModels><searchForSimpleKQIModelsByPackage package='P'/>"
                + "<simpleKQIModel description='bulk'/></searchUpdateSimpleKQIModels>");
        // Three success statuses are expected for the two models in package P.
        assertEquals(r, 3, count(r, OK));
        assertEquals("bulk", stored("B").getDescription());
        assertNull(stored("C").getDescription());
        r = run("<searchDeleteSimpleKQIModels><searchForSimpleKQIModelsByPackage package='P'/></searchDeleteSimpleKQIModels>");
        // Only result elements are counted here, one per deleted model.
        assertEquals(r, 2, count(r, "<result status=\"success\""));
        assertNull(stored("A"));
        assertTrue(stored("C") != null);
    }

    @Test
    public void mistakesFailAndTheRequestGoesOnOrStops() throws Exception {
        run(create("X", CELL, KPI));
        // Nine entries are expected to fail, each with its own message, and M5 afterwards is still
        // processed because the default is to go on after a failure.
        String r = run(create("M1", "resourceType='Nope' datasourceType='DS1' unit='number'", KPI),
                create("M2", "resourceType='Cell' unit='number'", KPI),
                create("", CELL, KPI),
                svc("updateSimpleKQIModel", "resourceType='Cell'", "X", ""),
                create("X", CELL, KPI),
                svc("updateSimpleKQIModel", "", "GONE", ""),
                svc("deleteSimpleKQIModel", "", "GONE", ""),
                create("M3", CELL, KPI + "<rollup><rollupLevel name='TOP'/></rollup>"),
                create("M4", CELL + " rollup='BSC'", KPI + "<rollup><rollupLevel name='CELL'/></rollup>"),
                create("M5", CELL, KPI));
        // The duplicate X message is matched up to the echoed model element; a missing model reads
        // KQI Model on update but KQI model on delete.
        for (String message : new String[] { "Unable to find Resource Type with name Nope",
                "A datasourceType must be specified", "Null or zero length name specified",
                "Resource Type not permitted in update request", "The KQI model X already exists\">\n    <simpleKQIModel",
                "KQI Model GONE was not found", "KQI model GONE was not found", "Rollup level TOP not found",
                "Rollup level CELL is not above BSC" }) {
            assertTrue(message + " in " + r, r.contains(message));
        }
        // M5 is the only success, since X already existed from the first run.
        assertEquals(r, 1, count(r, OK));
        assertTrue(stored("M5") != null);
        // With onError='stop' the DS9 failure ends the request, so M7 is neither answered nor
        // stored.
        r = provision(ServiceHost.SIMPLE_MODEL_AGENT, "<requests onError='stop'>"
                + create("M6", "resourceType='Cell' datasourceType='DS9' unit='number'", KPI) + create("M7", CELL, KPI) + "</requests>");
        assertTrue(r, r.contains("Data source DS9 is not provisioned") && !r.contains("M7"));
        assertNull(stored("M7"));
    }

    @Test
    public void dataSourceTypesAreCheckedTokenByToken() throws Exception {
        // The list is split on commas without trimming, so N's token " DS2" is checked with its
        // leading space, as the message with two spaces shows.
        String r = run(create("L", "resourceType='Cell' datasourceType='DS1,DS2' unit='number'", KPI),
                create("N", "resourceType='Cell' datasourceType='DS1, DS2' unit='number'", KPI),
                svc("updateSimpleKQIModel", "datasourceType='DS3'", "L", ""),
                svc("updateSimpleKQIModel", "description='d'", "L", ""));
        // The successes are L's create and the description update; the failed DS3 update leaves
        // the stored list as DS1,DS2.
        assertEquals(r, 2, count(r, OK));
        assertTrue(r, r.contains("Data source  DS2 is not provisioned") && r.contains("Data source DS3 is not provisioned"));
        assertEquals("DS1,DS2", ((SimpleKqiModelContent) stored("L")).getDataSourceType());
    }

    @Test
    public void kqiParametersFollowTheModelKind() throws Exception {
        // Five KQI bodies, each breaking a parameter rule, must all fail; the messages are matched
        // as a set rather than per entry.
        String r = run(create("P1", CELL, "<kqi expression='Avg'><parameter name='p' aggregate='Sum'/></kqi>"),
                create("P2", CELL, "<kqi formula='a'><parameter name='a' model='M' aggregate='StdDev'/></kqi>"),
                create("P3", CELL, "<kqi formula='a'><parameter name='a'/></kqi>"),
                create("P4", CELL, "<kqi expression='Avg'><parameter name='p' model='M'/></kqi>"),
                create("P5", CELL, "<kqi weightFormula='w'><parameter name='a' model='M'/></kqi>"));
        assertEquals(r, 0, count(r, OK));
        for (String message : new String[] { "only allowed on the parameters of an expression KQI",
                "Unsupported aggregate StdDev", "needs both a name and a model", "must not name a model",
                "formula attribute must be given" }) {
            assertTrue(message + " in " + r, r.contains(message));
        }
    }
}
