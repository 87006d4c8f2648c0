/*
 * Tests that a search with a KMQueryValue applies every criterion set on it together, so a single
 * criterion that fails empties the result. Two combined models are stored, one whose name holds a
 * single quote. The query's name has spaces around it, and the quoted, padded name still finds
 * exactly one model.
 */
package com.caldazo.sm.kqims.om.kqimodel.sessions.query;

import static com.caldazo.server.HostFixture.combinedModel;
import static org.junit.Assert.assertEquals;

import com.caldazo.om.common.EntityValueIterator;
import com.caldazo.server.HostFixture;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.rm.dom.type.ResourceTypeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * KMQueryValue's criteria, applied together by the store.
 */
public class KMQueryValueTest {

    private static List<String> found(KqiModelMultiManagementSessionServant server, KMQueryValue query)
            throws Exception {
        List<String> names = new ArrayList<String>();
        // Null is passed as the second argument, and the iterator is drained. Names are kept in
        // the order the store returns them.
        for (EntityValueIterator it = server.searchEntityValues(query, null); it.hasNext();) {
            names.add(((KqiModelContent) it.next()).getModelName());
        }
        return names;
    }

    @Test
    public void everyCriterionMustHoldAndValuesAreParameters() throws Exception {
        HostFixture.clear();
        KqiModelMultiManagementSessionServant server = HostFixture.host().getKqiServer();
        for (String name : new String[] {"O'Neil", "C2"}) {
            CombinedKqiModelContent model = combinedModel(name);
            model.setTemplateModelName("T1");
            model.setCombinable(true);
            server.createEntityByValue(model);
        }

        KMQueryValue query = new KMQueryValue();
        query.setEntityType("CombinedKqiModel");
        query.setModelName(" O'Neil ");
        query.setModelNames(Arrays.asList("O'Neil", "C2"));
        query.setCategory("net");
        query.setKpi(false);
        query.setResourceTypeKey(new ResourceTypeKey("RT_CELL"));
        query.setTemplate("T1");
        query.setCombinable(true);
        query.setContractable(true);
        query.setPackageName("P1");
        assertEquals(Arrays.asList("O'Neil"), found(server, query));

        query.setModelName(null);
        // With the single-name criterion cleared, both names in the list match. They come back in
        // name order, "C2" before "O'Neil".
        assertEquals(Arrays.asList("C2", "O'Neil"), found(server, query));
        query.setCombinable(false);
        // Both models were stored combinable, so asking for non-combinable models finds neither.
        assertEquals(Arrays.asList(), found(server, query));
        // Null drops the combinable criterion. The package "p1" differs from "P1", which matched
        // above, only in letter case, yet it finds nothing.
        query.setCombinable(null);
        query.setPackageName("p1");
        assertEquals(Arrays.asList(), found(server, query));
    }
}
