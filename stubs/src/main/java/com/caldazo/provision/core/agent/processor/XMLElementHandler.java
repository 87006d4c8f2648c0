/*
 * Stand-in for the platform's element handler: the processor's SAX parse hands each element that
 * a registered handler matches by name to that handler's start and end.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.provision.core.agent.spi.service.ProvisioningService;

import org.xml.sax.Attributes;

public abstract class XMLElementHandler {

    private final String element;
    /** The service the element asks for, activated at its start; null for other elements. */
    private final ProvisioningService service;

    protected XMLElementHandler(String element) {
        this.element = element;
        this.service = null;
    }

    /** A handler for the element named after a service, which its start activates. */
    protected XMLElementHandler(ProvisioningService service) {
        this.element = service.getName();
        this.service = service;
    }

    /** The name of the element this handler matches. */
    public String getElement() {
        return element;
    }

    /** Called at the element's start. */
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes)
            throws Exception {
        if (service != null) {
            processor.activateService(service, attributes);
        }
    }

    /** Called at the element's end. */
    public void end(AbstractServiceProcessor processor) throws Exception {
    }
}
