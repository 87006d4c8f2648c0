/*
 * Stand-in for the platform's cached resource type: a resource type with its rollup levels, as the
 * resource-type cache holds it.
 */
package com.caldazo.sm.rm.cache.spi;

import com.caldazo.om.common.EntityKey;
import com.caldazo.sm.rm.dom.type.ResourceTypeValue;
import com.caldazo.sm.rm.dom.type.support.RollupLevel;

public interface CachedResourceType {

    /** The type's key, a ResourceTypeKey. */
    EntityKey getKey();

    String getName();

    /** The type's levels in ascending order; [0] is the base level. */
    RollupLevel[] getLevels();

    /** The base types of a composite type, in order; empty for other types. */
    CachedResourceType[] getBaseTypes();

    ResourceTypeValue.Type getType();

    /** The level of this type with that id, or null. */
    RollupLevel findRollupLevel(int id);
}
