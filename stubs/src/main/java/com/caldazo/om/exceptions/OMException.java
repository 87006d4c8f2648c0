/*
 * Stand-in for the platform's com.caldazo.om.exceptions.OMException: the base of the object model's checked exceptions.
 */
package com.caldazo.om.exceptions;

public class OMException extends Exception {

    private static final long serialVersionUID = 1L;

    public OMException() {
    }

    public OMException(String message) {
        super(message);
    }

    public OMException(String message, Throwable cause) {
        super(message, cause);
    }
}
