/*
 * Stores two combined models and one simple model, then runs each query built by
 * CombinedModelSearchFactory through the KQI server and compares the names found. Search
 * parameters reach the factory as SAX attributes, as they would when parsed from a request, and
 * are cleared before each new set because the factory keeps them. Blank or missing parameters must
 * make each parameterised search throw, while an unknown resource type name yields a null query.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.combined;

import static com.caldazo.server.HostFixture.combinedModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.caldazo.om.common.EntityValueIterator;
import com.caldazo.om.common.QueryValue;
import com.caldazo.server.HostFixture;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The combined model searches, answered by the store.
 */
public class CombinedModelSearchFactoryTest {

    private final CombinedModelSearchFactory factory = new CombinedModelSearchFactory();
    private KqiModelMultiManagementSessionServant server;

    @Before
    public void clear() throws Exception {
        HostFixture.clear();
        server = HostFixture.host().getKqiServer();
    }

    private void parameters(String value, String... names) {
        // Without clear() the parameters from the previous search would still be held and could
        // change the next query.
        factory.clear();
        AttributesImpl attributes = new AttributesImpl();
        for (String name : names) {
            // Every listed name gets the same value; with no names the factory receives an empty
            // attribute set.
            attributes.addAttribute("", name, name, "CDATA", value);
        }
        factory.addSearchParameters(attributes);
    }

    private List<String> found(QueryValue query) throws Exception {
        List<String> names = new ArrayList<String>();
        // Names are collected in iteration order, so the list comparisons below also check the
        // order the server returns.
        EntityValueIterator it = server.searchEntityValues(query, null);
        while (it.hasNext()) {
            names.add(((KqiModelContent) it.next()).getModelName());
        }
        return names;
    }

    @Test
    public void eachSearchFindsTheCombinedModelsOnly() throws Exception {
        server.createEntityByValue(combinedModel("C1"));
        CombinedKqiModelContent other = combinedModel("C2");
        other.setResourceType_FK("RT_CS");
        other.setCategory("Svc");
        other.setPackageName("P2");
        server.createEntityByValue(other);
        SimpleKqiModelContent simple = new SimpleKqiModelContent();
        simple.setModelName("S1");
        simple.setResourceType_FK("RT_CELL");
        simple.setCategory("Net");
        simple.setPackageName("P1");
        server.createEntityByValue(simple);

        // The simple model S1 shares C1's resource type, category and package, so its absence from
        // every result shows the searches are limited to combined models.
        assertEquals(Arrays.asList("C1", "C2"), found(factory.makeSearchForAllCombinedModels()));
        // " net " is expected to match the stored "Net", so the category is trimmed and compared
        // without regard to case.
        parameters(" net ", "category");
        assertEquals(Arrays.asList("C1"), found(factory.makeSearchForCombinedModelsByCategory()));
        parameters("P2", "package");
        assertEquals(Arrays.asList("C2"), found(factory.makeSearchForCombinedModelsByPackage()));
        // The search takes the resource type name Cell, while C1 was stored with the key RT_CELL.
        parameters("Cell", "resourceType");
        assertEquals(Arrays.asList("C1"), found(factory.makeSearchForCombinedModelsByRT()));
    }

    @Test
    public void blankParametersAreRejectedAndAnUnknownTypeGivesNoQuery() throws Exception {
        parameters("NoSuchType", "resourceType");
        // An unknown type name gives no query rather than an exception.
        assertNull(factory.makeSearchForCombinedModelsByRT());
        List<Callable<?>> searches = Arrays.<Callable<?>>asList(factory::makeSearchForCombinedModelsByCategory,
                factory::makeSearchForCombinedModelsByPackage, factory::makeSearchForCombinedModelsByRT);
        for (String blank : new String[] {" ", null}) {
            // The space pass sets all three parameters to " "; the null pass adds no attributes,
            // so each search finds its parameter missing.
            parameters(blank, blank == null ? new String[0] : new String[] {"category", "package", "resourceType"});
            for (Callable<?> search : searches) {
                try {
                    search.call();
                    // fail throws AssertionError, which is not an Exception, so it escapes the
                    // catch below and an accepted blank fails the test.
                    fail("blank [" + blank + "] accepted");
                } catch (Exception expected) {
                    // rejected
                }
            }
        }
    }
}
