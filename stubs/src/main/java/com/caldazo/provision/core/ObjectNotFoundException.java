/*
 * Stand-in for the platform's com.caldazo.provision.core.ObjectNotFoundException: the object a service names does not exist.
 */
package com.caldazo.provision.core;

public class ObjectNotFoundException extends ProvisionException {

    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
