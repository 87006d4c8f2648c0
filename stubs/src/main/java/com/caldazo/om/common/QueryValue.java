/*
 * Stand-in for the platform's QueryValue: a search criteria object.
 */
package com.caldazo.om.common;

import java.io.Serializable;

public interface QueryValue extends Serializable, Cloneable {

    String getQueryType();
}
