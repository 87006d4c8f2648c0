/*
 * Stand-in for the platform's generic update handler: the element named after the service activates it
 * at its start and runs executeUpdate() at its end.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.provision.core.agent.spi.service.ProvisioningService;

import org.xml.sax.Attributes;

public class XMLUpdate extends XMLElementHandler {

    private final ProvisioningService service;

    public XMLUpdate(ProvisioningService service) {
        super(service.getName());
        this.service = service;
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        processor.activateService(service, attributes);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        processor.executeUpdate();
    }
}
