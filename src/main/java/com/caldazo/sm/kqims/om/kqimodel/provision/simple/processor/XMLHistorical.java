/*
 * Forwards the start of the historical element, with its name and attributes, to
 * SimpleModelServiceProcessor.historicalStart. It has no end step, and the cast fails under any
 * other processor type.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the historical element of a simple KQI model.
 */
public class XMLHistorical extends XMLElementHandler {

    public XMLHistorical() {
        super(SimpleModelXMLElements.HISTORICAL_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((SimpleModelServiceProcessor) processor).historicalStart(element, attributes);
    }
}
