/*
 * Tests the client's KQI model cache. Simple models are provisioned as XML requests through the
 * simple-model agent, and combined models are stored directly through the KQI servant. The cache
 * is then read, after activate or before it. The tests cover loading, grouping under upper-cased
 * categories, name lookup in any letter case, in-place updates and removals driven by provisioning
 * events, values read from model attributes, and drilldown per rollup level.
 */
package com.caldazo.sm.kqims.service.kqimodel.ui;

import static com.caldazo.server.HostFixture.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caldazo.gui.service.ServiceManager;
import com.caldazo.server.HostFixture;
import com.caldazo.server.ServiceHost;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The client's KQI model cache over KQIModelService, joined as the client host joins them.
 */
public class KQICacheServiceTest {

    /**
     * Body shared by the simple models that need no other computation.
     */
    private static final String KPI = "<kpi contextName='c' processBlock='p' expression='x' resourceVariable='r'/>";

    private KQICacheService cache;

    @Before
    public void setUp() throws Exception {
        HostFixture.clear();
        ServiceManager manager = ServiceManager.getServiceManager();
        // The service manager comes from a static getter, so the service is registered only if it
        // is not there yet.
        if (manager.lookupService(KQIModelService.class) == null) {
            manager.registerService(new KQIModelService());
        }
        // A new cache for each test, not yet activated.
        cache = new KQICacheService();
    }

    /** Provisions simple model services and checks none failed. */
    private static void provision(String services) throws Exception {
        String response = HostFixture.provision(ServiceHost.SIMPLE_MODEL_AGENT, request(services));
        // Any "failure" in the response fails the test, with the response as its message.
        assertFalse(response, response.contains("failure"));
    }

    private static String create(String name, String attributes, String body) {
        // Every simple model gets resource type Cell, datasource type DS1 and unit percent. The
        // extra attributes go inside the opening tag, and the body follows the key element.
        return "<createSimpleKQIModel><simpleKQIModel resourceType='Cell' datasourceType='DS1' unit='percent' "
                + attributes + "><key name='" + name + "'/>" + body + "</simpleKQIModel></createSimpleKQIModel>";
    }

    /** Stores a periodic rollup-only combined model at level CELL through the servant. */
    private static void combined(String name, String category) throws Exception {
        CombinedKqiModelContent m = new CombinedKqiModelContent();
        m.setModelName(name);
        m.setCategory(category);
        m.setResourceType_FK("RT_CELL");
        m.setRollupId(1);
        m.setUnit(4);
        m.setContractable(true);
        // These thresholds are read back from the cache as violation 0.9 and warning level 93.
        m.setViolationThreshold(0.9);
        m.setWarningLevel(93);
        m.setOperator(0);
        m.setCalculationMethod("Periodic");
        m.setComputation("10:RollupOnly-1:0"); // CombinedComputation's form: formula, weight formula (null), 0 parameters
        // Read back unchanged through getRollupFormula().marshal().
        m.setRollupComputation("C0F2;;;;");
        HostFixture.host().getKqiServer().createEntityByValue(m);
    }

    private static List<String> names(Iterable<CachedKQIModel> models) {
        List<String> names = new ArrayList<String>();
        for (CachedKQIModel m : models) {
            names.add(m.getModelName());
        }
        return names;
    }

    @Test
    public void activateLoadsEverySimpleAndCombinedModel() throws Exception {
        provision(create("CSR", "category='Net'", KPI) + create("Drop", "category='Net'", KPI));
        combined("Comb", "voice");
        assertTrue(cache.activate());
        assertEquals(3, cache.getKQIModelCount());
        assertEquals(3, Collections.list(cache.getKQIModels()).size());
        // The categories "Net" and "voice" are kept upper-cased and sorted, as "NET" and "VOICE".
        assertEquals(Arrays.asList("NET", "VOICE"), new ArrayList<String>(cache.getCategories()));
        // Names within a category come back in name order.
        assertEquals(Arrays.asList("CSR", "Drop"), names(cache.getCachedKQIModels("NET")));
        assertTrue(cache.getCachedKQIModel("Comb").isCombined());
        assertFalse(cache.getCachedKQIModel("CSR").isCombined());
        // a cache read before any activate fetches the models itself
        assertEquals(3, new KQICacheService().getKQIModelCount());
    }

    @Test
    public void eventsAddMergeMoveAndRemoveModels() throws Exception {
        // Activating before provisioning lets the cache receive the create, update and delete
        // events that follow.
        cache.activate();
        provision(create("CSR", "category='Net'", KPI
                + "<thresholdInfo warningThreshold='98' violationThreshold='95' operator='lt'/>"));
        CachedKQIModel csr = cache.getCachedKQIModel("CSR");
        // violationThreshold='95' on a percent model reads as 0.95, while warningThreshold='97'
        // below reads as 97.
        assertEquals(0.95, csr.getViolation(), 1e-9);

        provision("<updateSimpleKQIModel><simpleKQIModel category='Voice' unit='percent'><key name='CSR'/>"
                + "<thresholdInfo warningThreshold='97' violationThreshold='90' operator='lt'/>"
                + "</simpleKQIModel></updateSimpleKQIModel>");
        // The update changes the cached object in place rather than replacing it, and moves it
        // from the NET set to the VOICE set.
        assertSame(csr, cache.getCachedKQIModel("CSR"));
        assertEquals("Voice", csr.getCategory());
        assertEquals(0.9, csr.getViolation(), 1e-9);
        assertEquals(97, csr.getWarningLevel());
        assertTrue(cache.getCachedKQIModels("NET").isEmpty());
        assertEquals(Arrays.asList("CSR"), names(cache.getCachedKQIModels("VOICE")));

        provision("<deleteSimpleKQIModel><simpleKQIModel><key name='CSR'/></simpleKQIModel></deleteSimpleKQIModel>");
        // The delete marks the held object as deleted, so code that kept the reference can still
        // see the removal.
        assertTrue(csr.isDeleted());
        assertNull(cache.getCachedKQIModel("CSR"));
        assertTrue(cache.getCachedKQIModels("VOICE").isEmpty());
    }

    @Test
    public void cachedModelReadsWhatTheModelHolds() throws Exception {
        provision(create("CSR", "category='Net' weightUnit='calls'", KPI
                + "<thresholdInfo warningThreshold='98' violationThreshold='95' operator='lt'/>"
                + "<rollup type='combiner' drilldown='true'><rollupLevel name='BSC'/></rollup>"));
        combined("Comb", "Net");
        cache.activate();
        CachedKQIModel csr = cache.getCachedKQIModel("CSR");
        // A simple model with no calculation method set is neither periodic nor rollup-only.
        assertFalse(csr.isPeriodic() || csr.isRollupOnly());
        assertTrue(csr.isContractable());
        assertEquals(0.95, csr.getViolation(), 1e-9);
        assertEquals(98, csr.getWarningLevel());
        // The unit 'percent' gives unit type 4, the same number the combined model sets directly.
        assertEquals(4, csr.getUnitType());
        assertEquals("calls", csr.getWeightUnitString());
        assertEquals(1, csr.getRollupLevel());
        // A combiner rollup with drilldown at level BSC marshals as "C0T2;WMean;Sum;;", with BSC
        // appearing as id 2.
        assertEquals("C0T2;WMean;Sum;;", csr.getRollupFormula().marshal());

        CachedKQIModel comb = cache.getCachedKQIModel("Comb");
        assertTrue(comb.isCombined() && comb.isPeriodic() && comb.isRollupOnly());
        assertEquals(0.9, comb.getViolation(), 1e-9);
        assertEquals(93, comb.getWarningLevel());
        // The combined model has no weight unit: its type reads 0 and its string "n/a".
        assertEquals(0, comb.getWeightUnitType());
        assertEquals("n/a", comb.getWeightUnitString());
        assertEquals("C0F2;;;;", comb.getRollupFormula().marshal());
    }

    @Test
    public void categoryMoveOnlyWhenTheCategoryChanges() throws Exception {
        provision(create("B", "category='Net'", KPI) + create("A", "category='Net'", KPI));
        cache.activate();
        CachedKQIModel a = cache.getCachedKQIModel("A");
        // the same category in other letters stays in its set
        provision("<updateSimpleKQIModel><simpleKQIModel category='NET' description='d'><key name='A'/>"
                + "</simpleKQIModel></updateSimpleKQIModel>");
        // The description is updated in place, and 'NET' equals 'Net' ignoring case, so A stays in
        // its set.
        assertEquals("d", a.getDescription());
        assertEquals(Arrays.asList("A", "B"), names(cache.getCachedKQIModels("NET")));
        provision("<updateSimpleKQIModel><simpleKQIModel category='Voice'><key name='A'/>"
                + "</simpleKQIModel></updateSimpleKQIModel>");
        assertEquals(Arrays.asList("B"), names(cache.getCachedKQIModels("NET")));
        assertEquals(Arrays.asList("A"), names(cache.getCachedKQIModels("VOICE")));
        // The model moved to VOICE is the same object that was held before the update.
        assertSame(a, cache.getCachedKQIModels("VOICE").iterator().next());
    }

    @Test
    public void activateRefilesAModelWhoseCategoryChanged() throws Exception {
        provision(create("A", "category='Net'", KPI));
        // a read before activate loads the models but does not listen for events
        assertEquals(1, cache.getKQIModelCount());
        provision("<updateSimpleKQIModel><simpleKQIModel category='Voice'><key name='A'/>"
                + "</simpleKQIModel></updateSimpleKQIModel>");
        // The update came before any listening, yet activate re-reads the models and files A under
        // VOICE, leaving NET empty.
        cache.activate();
        assertTrue(cache.getCachedKQIModels("NET").isEmpty());
        assertEquals(Arrays.asList("A"), names(cache.getCachedKQIModels("VOICE")));
    }

    @Test
    public void namesAndCategoriesInAnyLetterCase() throws Exception {
        provision(create("b_Model", "category='Net'", KPI) + create("A_model", "category='Net'", KPI)
                + create("C_MODEL", "category='Net'", KPI));
        cache.activate();
        CachedKQIModel b = cache.getCachedKQIModel("b_Model");
        // Name lookup ignores letter case.
        assertSame(b, cache.getCachedKQIModel("B_MODEL"));
        assertSame(b, cache.getCachedKQIModel("b_model"));
        // The order ignores letter case: in plain character order, 'C' (67) would come before 'b'
        // (98), putting C_MODEL ahead of b_Model.
        assertEquals(Arrays.asList("A_model", "b_Model", "C_MODEL"), names(cache.getCachedKQIModels("net")));
        // Three models in category 'Net', looked up above as "net", give a single category, "NET".
        assertEquals(Collections.singleton("NET"), cache.getCategories());
        provision("<deleteSimpleKQIModel><simpleKQIModel><key name='b_Model'/></simpleKQIModel></deleteSimpleKQIModel>");
        assertTrue(b.isDeleted());
        assertNull(cache.getCachedKQIModel("B_MODEL"));
        // Three models, one deleted, leave 2.
        assertEquals(2, cache.getKQIModelCount());
    }

    @Test
    public void drilldownPerLevel() throws Exception {
        provision(create("Own", "category='Net'", KPI
                + "<rollup type='combiner' drilldown='true'><rollupLevel name='BSC'/><rollupLevel name='ALL'/></rollup>")
                + create("None", "category='Net'", KPI
                + "<rollup type='combiner' drilldown='false'><rollupLevel name='BSC'/></rollup>")
                + create("Expr", "category='Net'", "<kqi formula='a*2'><parameter name='a' model='Own'/></kqi>"));
        combined("Comb", "Net");
        cache.activate();
        CachedKQIModel own = cache.getCachedKQIModel("Own");
        // the formula's drilldown holds at its levels, not at the model's own level
        assertFalse(own.isHasDrilldown(1));
        // Own's formula lists BSC and ALL, and drilldown holds at levels 2 and 3.
        assertTrue(own.isHasDrilldown(2) && own.isHasDrilldown(3));
        // drilldown='false' gives no drilldown at level 2.
        assertFalse(cache.getCachedKQIModel("None").isHasDrilldown(2));
        // expression models and combined models drill down at every level
        for (String name : new String[] {"Expr", "Comb"}) {
            CachedKQIModel m = cache.getCachedKQIModel(name);
            // These must drill down both with no level and at levels 1 and 2.
            assertTrue(name, m.isHasDrilldown() && m.isHasDrilldown(1) && m.isHasDrilldown(2));
        }
    }
}
