/*
 * Brackets the instantiation tags element. Its start goes to the processor's tagsStart with the
 * element name and attributes, and its end goes to tagsEnd. Any tag elements nested inside are
 * therefore handled between these two calls.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the instantiation tags element of a KQI model.
 */
public class XMLTags extends XMLElementHandler {

    public XMLTags() {
        super(KQIModelXMLElements.TAGS_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((KQIModelServiceProcessor) processor).tagsStart(element, attributes);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        ((KQIModelServiceProcessor) processor).tagsEnd();
    }
}
