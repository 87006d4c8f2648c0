package com.caldazo.sm.kqims.om.kqimodel.sessions.query.combined;

import com.caldazo.sm.kqims.om.kqimodel.sessions.query.KMQueryValue;

/**
 * Query for the combined KQI models of a resource type (setResourceTypeKey).
 */
public class QueryForCombinedModelsByRT extends KMQueryValue {

    static final long serialVersionUID = 1L;

    public QueryForCombinedModelsByRT() {
        // Only the entity type is fixed here; setResourceTypeKey adds the resource type criterion.
        entityType = "CombinedKqiModel";
    }
}
