/*
 * Stand-in for the platform's generic delete handler: the element named after the service activates it
 * at its start and runs executeDelete() at its end.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.provision.core.agent.spi.service.ProvisioningService;

public class XMLDelete extends XMLElementHandler {

    public XMLDelete(ProvisioningService service) {
        super(service);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        processor.executeDelete();
    }
}
