/*
 * Stand-in for the platform's ProvisioningService: one kind of provisioning operation, named by the
 * request element that asks for it.
 */
package com.caldazo.provision.core.agent.spi.service;

import java.io.Serializable;

public class ProvisioningService implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final int ordinal;

    public ProvisioningService(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    /** The request element of this service, e.g. "createSimpleKQIModel". */
    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public String toString() {
        return name;
    }
}
