/*
 * Brackets the KQI element. Its start goes to SimpleModelServiceProcessor.kqiStart with the name
 * and attributes, and its end goes to kqiEnd, so any parameter elements nested inside reach the
 * processor between these two calls.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the KQI element of a simple KQI model.
 */
public class XMLKQI extends XMLElementHandler {

    public XMLKQI() {
        super(SimpleModelXMLElements.KQI_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((SimpleModelServiceProcessor) processor).kqiStart(element, attributes);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        ((SimpleModelServiceProcessor) processor).kqiEnd();
    }
}
