/*
 * Registers the delete-instantiation-tags request as a provisioning service numbered 706. When the
 * element closes, it has the KQI model processor run executeDeleteTags, after every nested element
 * has been handled.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelServiceProcessor;

/**
 * Handles the service element that removes instantiation tags from simple KQI models.
 */
public class XMLDeleteInstantiationTags extends XMLElementHandler {

    public XMLDeleteInstantiationTags() {
        super(new ProvisioningService(SimpleModelXMLElements.DELETE_INSTANTIATION_TAGS_ELEMENT, 706));
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        ((KQIModelServiceProcessor) processor).executeDeleteTags();
    }
}
