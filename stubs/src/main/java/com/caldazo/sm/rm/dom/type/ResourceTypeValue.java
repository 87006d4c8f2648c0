/*
 * Stand-in for the platform's resource-type value; only the kinds of resource type are used.
 */
package com.caldazo.sm.rm.dom.type;

public interface ResourceTypeValue {

    /** The kind of a resource type: a COMPOSITE type is built from base types. */
    enum Type { SIMPLE, COMPOSITE }
}
