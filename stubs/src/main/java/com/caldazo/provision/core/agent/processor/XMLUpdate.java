/*
 * Stand-in for the platform's generic update handler: the element named after the service activates it
 * at its start and runs executeUpdate() at its end.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.provision.core.agent.spi.service.ProvisioningService;

public class XMLUpdate extends XMLElementHandler {

    public XMLUpdate(ProvisioningService service) {
        super(service);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        processor.executeUpdate();
    }
}
