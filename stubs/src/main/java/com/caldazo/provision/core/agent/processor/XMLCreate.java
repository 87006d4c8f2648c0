/*
 * Stand-in for the platform's generic create handler: the element named after the service activates it
 * at its start and runs executeCreate() at its end.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.provision.core.agent.spi.service.ProvisioningService;

public class XMLCreate extends XMLElementHandler {

    public XMLCreate(ProvisioningService service) {
        super(service);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        processor.executeCreate();
    }
}
