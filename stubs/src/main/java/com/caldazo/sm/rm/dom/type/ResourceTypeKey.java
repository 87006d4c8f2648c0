/*
 * Stand-in for the platform's resource-type key: the id of a resource type (sa_res_restype.pkuid,
 * the value a KQI model's RESOURCETYPE_FK holds).
 */
package com.caldazo.sm.rm.dom.type;

import com.caldazo.om.common.EntityKey;

public class ResourceTypeKey implements EntityKey {

    private static final long serialVersionUID = 1L;

    private final String id;

    public ResourceTypeKey(String id) {
        this.id = id;
    }

    /**
     * Returns the id (a String).
     */
    public Object getPrimaryKey() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceTypeKey && id.equals(((ResourceTypeKey) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
