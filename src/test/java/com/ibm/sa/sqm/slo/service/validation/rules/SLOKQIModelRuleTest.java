/*
 * Runs SLOKQIModelRule.validateCreateUpdate on SloRaw values naming models in the host fixture's
 * store. Each check collects the error codes in the order reported and leaves what the rule
 * resolved in a fresh Slo. Before each test the store is cleared and refilled with two simple
 * models on different resource types, plus a model MIN provisioned through the simple-model agent
 * with a Min combiner rollup. The tests cover model lookup, rollup level names, the dimension of
 * composite resources and the aggregation algorithm with its default.
 */
package com.ibm.sa.sqm.slo.service.validation.rules;

import static org.junit.Assert.assertEquals;

import com.caldazo.server.HostFixture;
import com.caldazo.server.ServiceHost;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.support.AggregationAlgorithm;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.validation.SloRaw;
import com.ibm.sa.sqm.slo.service.validation.ValidateError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * SLOKQIModelRule on models of the host's store: model, rollup level, dimension, aggregation.
 */
public class SLOKQIModelRuleTest {

    /**
     * Replaced by every check call, so each assertion on it must follow the check it refers to.
     */
    private Slo resolved;

    @Before
    public void models() throws Exception {
        HostFixture.clear();
        HostFixture.simpleModel("CSR", "Cell", "DS1", "number", "lt", "95", "10", "BSC");
        HostFixture.simpleModel("CSV", "CellService", "DS2", "number", "gt", "10", "8", "BSC_SERVICE");
        // MIN comes through provisioning rather than HostFixture.simpleModel so it carries a
        // combiner rollup of Min at level BSC_SERVICE, which the later check expects as its
        // algorithm.
        HostFixture.provision(ServiceHost.SIMPLE_MODEL_AGENT, HostFixture.request("<createSimpleKQIModel>"
                + "<simpleKQIModel resourceType='CellService' datasourceType='DS2' category='Net' unit='number'>"
                + "<key name='MIN'/><kpi contextName='c' processBlock='p' expression='x' resourceVariable='r'/>"
                + "<thresholdInfo warningThreshold='8' violationThreshold='10' operator='gt'/><rollup type='combiner'"
                + " value='Min'><rollupLevel name='BSC_SERVICE'/></rollup></simpleKQIModel></createSimpleKQIModel>"));
    }

    private List<Integer> check(String model, String level, String dimension, String algorithm) {
        SloRaw slo = new SloRaw();
        slo.setName("S");
        slo.setModelname(model);
        // Level, dimension and algorithm go in as raw strings; the rule writes their resolved
        // forms into resolved.
        slo.setRollupLevelUnresolved(level);
        slo.setDimensionUnresolved(dimension);
        slo.setAaUnresolved(algorithm);
        resolved = new Slo();
        List<Integer> codes = new ArrayList<Integer>();
        for (ValidateError e : new SLOKQIModelRule().validateCreateUpdate(slo, 0, resolved)) {
            codes.add(e.getErrorCode());
        }
        return codes;
    }

    @Test
    public void resolvesModelAndRollupLevel() {
        // A blank name gives 4 and an unknown one 5.
        assertEquals(Arrays.asList(4), check(" ", null, null, null));
        assertEquals(Arrays.asList(5), check("NONE", null, null, null));
        // With no level given, CSR resolves to level 1 and algorithm None; "BSC" resolves to level
        // 2, while "ALL" and "GROUP" are refused with 9 and 8.
        assertEquals(Arrays.asList(), check("CSR", null, null, null));
        assertEquals(1, resolved.getRollupLevel());
        assertEquals(AggregationAlgorithm.None, resolved.getAa());
        assertEquals(Arrays.asList(), check("CSR", "BSC", null, "NotApplicable"));
        assertEquals(2, resolved.getRollupLevel());
        assertEquals(Arrays.asList(9), check("CSR", "ALL", null, null));
        assertEquals(Arrays.asList(8), check("CSR", "GROUP", null, null));
        // A dimension and Max on CSR yield two codes, 13 before 12.
        assertEquals(Arrays.asList(13, 12), check("CSR", null, "1", "Max"));
    }

    @Test
    public void checksCompositeDimensionAndAlgorithm() throws Exception {
        // On CSV a numeric dimension counts from 1: "2" resolves to 1 with level 21 and WMean as
        // the default algorithm, and the name "Cell" resolves to 0.
        assertEquals(Arrays.asList(), check("CSV", null, "2", null));
        assertEquals(1, resolved.getDimension());
        assertEquals(21, resolved.getRollupLevel());
        assertEquals(AggregationAlgorithm.WMean, resolved.getAa());
        assertEquals(Arrays.asList(), check("MIN", "BSC_SERVICE", "service", null));
        assertEquals(1, resolved.getDimension());
        assertEquals(22, resolved.getRollupLevel());
        assertEquals(AggregationAlgorithm.Min, resolved.getAa());
        assertEquals(Arrays.asList(), check("CSV", null, "Cell", "Sum"));
        assertEquals(0, resolved.getDimension());
        assertEquals(AggregationAlgorithm.Sum, resolved.getAa());
        // CSV without a dimension gives 10; "3", "0" and the unknown name "Radio" give 11, and
        // StdDev gives 7.
        assertEquals(Arrays.asList(10), check("CSV", null, null, null));
        assertEquals(Arrays.asList(11), check("CSV", null, "3", null));
        assertEquals(Arrays.asList(11), check("CSV", null, "0", null));
        assertEquals(Arrays.asList(11), check("CSV", null, "Radio", null));
        assertEquals(Arrays.asList(7), check("CSV", null, "1", "StdDev"));
        // a level without base levels counts as one dimension
        CombinedKqiModelContent loose = HostFixture.combinedModel("LOOSE");
        loose.setResourceType_FK("RT_LOOSE");
        // LOOSE gets a resource type and a rollup id of its own, so "1" passes and "2" is out of
        // range with 11.
        loose.setRollupId(81);
        HostFixture.host().getKqiServer().createEntityByValue(loose);
        assertEquals(Arrays.asList(), check("LOOSE", null, "1", null));
        assertEquals(Arrays.asList(11), check("LOOSE", null, "2", null));
    }

    @Test
    public void modelOfAnUnknownResourceTypeHasNoRollupLevel() throws Exception {
        // GONE names a resource type absent from the store, so both the default level and a named
        // one fail with 8.
        CombinedKqiModelContent gone = HostFixture.combinedModel("GONE");
        gone.setResourceType_FK("RT_GONE");
        HostFixture.host().getKqiServer().createEntityByValue(gone);
        assertEquals(Arrays.asList(8), check("GONE", null, null, null));
        assertEquals(Arrays.asList(8), check("GONE", "CELL", null, null));
    }
}
