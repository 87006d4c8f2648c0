/*
 * Forwards the start of the running element, with its name and attributes, to
 * SimpleModelServiceProcessor.runningStart. There is no end step, and the cast fails under any
 * other processor type.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the running element of a simple KQI model.
 */
public class XMLRunning extends XMLElementHandler {

    public XMLRunning() {
        super(SimpleModelXMLElements.RUNNING_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((SimpleModelServiceProcessor) processor).runningStart(element, attributes);
    }
}
