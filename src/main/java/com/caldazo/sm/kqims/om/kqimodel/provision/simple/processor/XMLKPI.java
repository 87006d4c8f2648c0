/*
 * Forwards the start of the KPI element, with its name and attributes, to
 * SimpleModelServiceProcessor.kpiStart. Nothing is done at its end, and the cast fails under
 * another processor type.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the KPI element of a simple KQI model.
 */
public class XMLKPI extends XMLElementHandler {

    public XMLKPI() {
        super(SimpleModelXMLElements.KPI_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((SimpleModelServiceProcessor) processor).kpiStart(element, attributes);
    }
}
