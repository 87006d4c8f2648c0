/*
 * Stand-in for the platform's com.caldazo.om.exceptions.OMIllegalArgumentException: an illegal value handed to the object model.
 */
package com.caldazo.om.exceptions;

public class OMIllegalArgumentException extends OMException {

    private static final long serialVersionUID = 1L;

    public OMIllegalArgumentException(String message) {
        super(message);
    }
}
