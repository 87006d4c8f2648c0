/*
 * Sets only the inherited entity type to combined KQI models, so the query carries no further
 * filter.
 */
package com.caldazo.sm.kqims.om.kqimodel.sessions.query.combined;

import com.caldazo.sm.kqims.om.kqimodel.sessions.query.KMQueryValue;

/**
 * Query for all combined KQI models.
 */
public class QueryForAllCombinedModels extends KMQueryValue {

    static final long serialVersionUID = 1L;

    public QueryForAllCombinedModels() {
        entityType = "CombinedKqiModel";
    }
}
