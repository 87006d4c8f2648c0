/*
 * Passes the start of each instantiation tag element, with its name and attributes, to the KQI
 * model processor's tagStart. The cast means the handler works only under a
 * KQIModelServiceProcessor; it has no end step.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles one instantiation tag element of a KQI model.
 */
public class XMLTag extends XMLElementHandler {

    public XMLTag() {
        super(KQIModelXMLElements.TAG_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((KQIModelServiceProcessor) processor).tagStart(element, attributes);
    }
}
