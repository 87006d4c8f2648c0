package com.caldazo.sm.kqims.om.kqimodel.reflection;

import com.caldazo.om.reflection.EntityDescriptor;

/**
 * Describes the simple KQI model entity to the persistence framework.
 */
public class SimpleKqiModelDescriptor implements EntityDescriptor {

    /** Returns the entity type, "SimpleKqiModel". */
    public String getEntityType() {
        // Must match the SIMPLE constant in KqiModelMultiManagementSessionServant and the type set
        // by SimpleModelSearchFactory; both use it to select sa_kqi_simplemodel.
        return "SimpleKqiModel";
    }
}
