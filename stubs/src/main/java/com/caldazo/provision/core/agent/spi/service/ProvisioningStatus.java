/*
 * Stand-in for the platform's ProvisioningStatus: the outcome of one provisioning request, i.e. the
 * response document and how many operations failed.
 */
package com.caldazo.provision.core.agent.spi.service;

import java.io.Serializable;

public class ProvisioningStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String response;
    private final int failureCount;

    public ProvisioningStatus(String response, int failureCount) {
        this.response = response;
        this.failureCount = failureCount;
    }

    /** The response XML document (root element "responses"). */
    public String getResponse() {
        return response;
    }

    /** The number of failed operations reported in the response. */
    public int getFailureCount() {
        return failureCount;
    }
}
