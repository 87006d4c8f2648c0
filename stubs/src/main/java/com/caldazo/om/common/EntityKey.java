/*
 * Stand-in for the platform's EntityKey: the key of a persistent entity.
 */
package com.caldazo.om.common;

import java.io.Serializable;

public interface EntityKey extends Serializable {

    Object getPrimaryKey();
}
