/*
 * Stand-in for the platform's com.caldazo.service.OMException: a failure of the service layer, such as a session lookup.
 */
package com.caldazo.service;

public class OMException extends Exception {

    private static final long serialVersionUID = 1L;

    public OMException(String message) {
        super(message);
    }

    public OMException(String message, Throwable cause) {
        super(message, cause);
    }
}
