/*
 * Stand-in for the platform's com.caldazo.om.exceptions.OMIllegalStateException: an object model entity in a state that does not allow the call.
 */
package com.caldazo.om.exceptions;

public class OMIllegalStateException extends OMException {

    private static final long serialVersionUID = 1L;

    public OMIllegalStateException(String message) {
        super(message);
    }
}
