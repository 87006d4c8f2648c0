/*
 * Tests that the KQI model servant stores a combined model, finds it by name and in a batch
 * lookup, applies an update and removes it, and that formula validation accepts some computations
 * and rejects others. Each test starts from a cleared host fixture, so models stored by one test
 * are not seen by the next.
 */
package com.caldazo.sm.kqims.om.kqimodel.sessions;

import static com.caldazo.server.HostFixture.combinedModel;
import static com.caldazo.server.HostFixture.computation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.caldazo.om.common.EntityKey;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.server.HostFixture;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.support.CalculationMethod;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * Combined models in the KQI model store, as the SLO code and the cache reach it.
 */
public class CombinedKqiModelStoreTest {

    private KqiModelMultiManagementSessionServant server;

    @Before
    public void clear() throws Exception {
        HostFixture.clear();
        // The servant is taken from the host only after the fixture is cleared, so each test works
        // against the emptied store.
        server = HostFixture.host().getKqiServer();
    }

    @Test
    public void storesFindsUpdatesAndRemovesCombinedModel() throws Exception {
        CombinedKqiModelContent model = combinedModel("C1");
        EntityKey key = server.createEntityByValue(model);

        CombinedKqiModelContent found = (CombinedKqiModelContent) server.findKqiModel("C1");
        assertEquals(model.getComputation(), found.getComputation());
        assertEquals(CalculationMethod.Periodic, found.extractCalculationMethod());
        assertEquals(Integer.valueOf(15), found.getPeriodicity());
        // The rollup computation comes back as the same marshalled string form that
        // RollupFormulaTest round-trips.
        assertEquals("C1T2,3;WMean;Sum;;", found.getRollupComputation());
        // The batch lookup drops the unknown name "NONE": only names that were found become keys
        // of the returned map.
        assertEquals(Collections.singleton("C1"), server.findKqiModels(Arrays.asList("C1", "NONE")).keySet());

        found.storeCalculationMethod(CalculationMethod.Instant);
        found.setPackageName("P2");
        server.setEntityByValue(found);
        CombinedKqiModelContent updated = (CombinedKqiModelContent) server.findKqiModel("C1");
        assertEquals(CalculationMethod.Instant, updated.extractCalculationMethod());
        assertEquals("P2", updated.getPackageName());
        // One update through setEntityByValue leaves the version number read back at 1.
        assertEquals(1, updated.getLastUpdateVersionNumber());

        server.removeEntityByKey(key);
        assertNull(server.findKqiModel("C1"));
    }

    @Test
    public void validateFormulaRejectsBadFormulasAndUnknownParameters() throws Exception {
        server.validateFormula(computation("(a + b) / 2 * -1.5"));
        server.validateFormula(computation("RollupOnly"));
        // Each string must make validateFormula throw OMIllegalArgumentException; fail(bad) names
        // the string that was accepted.
        for (String bad : new String[] {"a/c", "a/", "(a+b", "a b", "a % b"}) {
            try {
                server.validateFormula(computation(bad));
                fail(bad);
            } catch (OMIllegalArgumentException expected) {
                // rejected
            }
        }
    }
}
