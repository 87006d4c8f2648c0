/*
 * Registers the create-or-update request for simple KQI models as a provisioning service numbered
 * 707. When the element closes, it calls the KQI model processor's executeCreateOrUpdate.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelServiceProcessor;

/**
 * Handles the service element that creates simple KQI models, or updates those that exist.
 */
public class XMLCreateOrUpdateSimpleModel extends XMLElementHandler {

    public XMLCreateOrUpdateSimpleModel() {
        super(new ProvisioningService(SimpleModelXMLElements.CREATE_OR_UPDATE_SIMPLEMODEL_ELEMENT, 707));
    }

    /**
     * This acts only at the end, so every nested element of the request has already reached the
     * processor when executeCreateOrUpdate runs.
     */
    @Override
    public void end(AbstractServiceProcessor processor) {
        ((KQIModelServiceProcessor) processor).executeCreateOrUpdate();
    }
}
