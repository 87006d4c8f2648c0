/*
 * Registers the add-instantiation-tags request as a provisioning service numbered 705. When the
 * element closes, it has the KQI model processor run executeAddTags, so that every nested element
 * is handled first.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelServiceProcessor;

/**
 * Handles the service element that adds instantiation tags to simple KQI models.
 */
public class XMLAddInstantiationTags extends XMLElementHandler {

    public XMLAddInstantiationTags() {
        // The number 705 sits beside 706 for deleting tags and 707 for create-or-update among
        // these service handlers.
        super(new ProvisioningService(SimpleModelXMLElements.ADD_INSTANTIATION_TAGS_ELEMENT, 705));
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        ((KQIModelServiceProcessor) processor).executeAddTags();
    }
}
