package com.caldazo.sm.kqims.om.kqimodel.reflection;

import com.caldazo.om.reflection.EntityDescriptor;

/**
 * Describes the combined KQI model entity to the persistence framework.
 */
public class CombinedKqiModelDescriptor implements EntityDescriptor {

    /** Returns the entity type, "CombinedKqiModel". */
    public String getEntityType() {
        // Must match the COMBINED constant in KqiModelMultiManagementSessionServant, which selects
        // sa_kqi_combmodel, so the two change together.
        return "CombinedKqiModel";
    }
}
