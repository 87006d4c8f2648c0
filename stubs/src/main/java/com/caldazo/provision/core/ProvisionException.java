/*
 * Stand-in for the platform's com.caldazo.provision.core.ProvisionException: a provisioning request that could not be run.
 */
package com.caldazo.provision.core;

public class ProvisionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProvisionException(String message) {
        super(message);
    }

    public ProvisionException(Throwable cause) {
        super(cause);
    }
}
