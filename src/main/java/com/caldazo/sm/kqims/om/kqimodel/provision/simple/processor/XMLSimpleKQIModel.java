/*
 * Brackets one simple KQI model element. Its start passes only the attributes to
 * SimpleModelServiceProcessor.objectStart, and its end calls objectEnd, so the nested KPI, KQI,
 * running and other elements are handled between the two.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the simple KQI model element: the model object of a service.
 */
public class XMLSimpleKQIModel extends XMLElementHandler {

    public XMLSimpleKQIModel() {
        super(SimpleModelXMLElements.SIMPLEMODEL_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((SimpleModelServiceProcessor) processor).objectStart(attributes);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        ((SimpleModelServiceProcessor) processor).objectEnd();
    }
}
