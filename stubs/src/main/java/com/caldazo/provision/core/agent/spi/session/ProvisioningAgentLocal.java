/*
 * Stand-in for the platform's local provisioning agent: a session that runs provisioning requests.
 */
package com.caldazo.provision.core.agent.spi.session;

import com.caldazo.provision.core.ProvisionException;
import com.caldazo.provision.core.agent.spi.service.ProvisioningStatus;
import com.caldazo.provision.core.spi.ProvisioningRequest;

public interface ProvisioningAgentLocal {

    /** Runs the request and returns its response. */
    ProvisioningStatus provision(ProvisioningRequest request) throws ProvisionException;

    /** The names of the provisioning agents this session offers. */
    String[] getProvisioningAgents() throws ProvisionException;
}
