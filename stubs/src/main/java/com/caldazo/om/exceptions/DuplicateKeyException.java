/*
 * Stand-in for the platform's com.caldazo.om.exceptions.DuplicateKeyException: an entity stored under a key that already exists.
 */
package com.caldazo.om.exceptions;

public class DuplicateKeyException extends OMException {

    private static final long serialVersionUID = 1L;

    public DuplicateKeyException(String message) {
        super(message);
    }
}
