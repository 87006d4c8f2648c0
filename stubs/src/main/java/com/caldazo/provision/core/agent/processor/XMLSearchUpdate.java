/*
 * Stand-in for the platform's search-update handler: the element named after the service holds a
 * search element and, for updates, the update template. At its end the search runs, each model
 * found is fed back through the handlers, and the collected results are written as one response.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.provision.core.agent.spi.service.ProvisioningService;

import org.xml.sax.Attributes;

public class XMLSearchUpdate extends XMLElementHandler {

    private final ProvisioningService service;

    public XMLSearchUpdate(ProvisioningService service) {
        super(service.getName());
        this.service = service;
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        processor.startSearchModify(service, attributes);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        processor.endSearchModify(processor.searchUpdateHolders);
    }
}
