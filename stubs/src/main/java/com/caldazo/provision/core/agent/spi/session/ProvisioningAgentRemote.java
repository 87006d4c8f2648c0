/*
 * Stand-in for the platform's remote provisioning agent: the server side of ProvisioningAgentLocal.
 */
package com.caldazo.provision.core.agent.spi.session;

import com.caldazo.jaas.spi.SecurityContext;
import com.caldazo.provision.core.agent.spi.service.ProvisioningStatus;
import com.caldazo.provision.core.spi.ProvisioningRequest;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ProvisioningAgentRemote extends Remote {

    /** The names of the provisioning agents this session offers. */
    String[] getProvisioningAgents(SecurityContext context) throws RemoteException;

    /** Runs the request and returns its response. */
    ProvisioningStatus provision(ProvisioningRequest request, SecurityContext context)
            throws RemoteException;
}
