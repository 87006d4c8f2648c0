package com.caldazo.sm.kqims.om.kqimodel.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles a rollup level element inside a rollup specification; the level is named by its
 * "name" attribute.
 */
public class XMLRollupLevel extends XMLElementHandler {

    /**
     * The element name comes from KQIModelXMLElements; this handler is bound to that one element.
     */
    public XMLRollupLevel() {
        super(KQIModelXMLElements.RLEVEL_ELEMENT);
    }

    /**
     * SAX returns null when the "name" attribute is absent, and that null is passed on unchanged.
     */
    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((KQIModelServiceProcessor) processor).handleRollupLevel(attributes.getValue("name"));
    }
}
