package com.caldazo.sm.kqims.om.kqimodel.sessions.query.combined;

import com.caldazo.sm.kqims.om.kqimodel.sessions.query.KMQueryValue;

/**
 * Query for the combined KQI models of a package (setPackageName).
 */
public class QueryForCombinedModelsByPackage extends KMQueryValue {

    static final long serialVersionUID = 1L;

    public QueryForCombinedModelsByPackage() {
        // Only the entity type is fixed here; setPackageName adds the package criterion.
        entityType = "CombinedKqiModel";
    }
}
