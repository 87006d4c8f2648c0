package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelServiceProcessor;

import org.xml.sax.Attributes;

/**
 * Handles the service element that adds instantiation tags to simple KQI models.
 */
public class XMLAddInstantiationTags extends XMLElementHandler {

    /** The service this element asks for. */
    public static final ProvisioningService SERVICE = new ProvisioningService(
            SimpleModelXMLElements.ADD_INSTANTIATION_TAGS_ELEMENT, 705);

    public XMLAddInstantiationTags() {
        super(SimpleModelXMLElements.ADD_INSTANTIATION_TAGS_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        processor.activateService(SERVICE, attributes);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        ((KQIModelServiceProcessor) processor).executeAddTags();
    }
}
