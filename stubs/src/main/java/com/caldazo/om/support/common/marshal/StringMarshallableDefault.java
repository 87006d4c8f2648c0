/*
 * Stand-in for the platform's StringMarshallableDefault: a value stored in one string attribute.
 */
package com.caldazo.om.support.common.marshal;

import com.caldazo.om.exceptions.OMIllegalStateException;

public abstract class StringMarshallableDefault implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** The string form of this value. */
    public abstract String marshal() throws OMIllegalStateException;
}
