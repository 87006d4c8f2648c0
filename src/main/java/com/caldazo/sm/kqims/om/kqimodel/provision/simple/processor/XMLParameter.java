package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles a parameter element inside the KPI or KQI element of a simple KQI model.
 */
public class XMLParameter extends XMLElementHandler {

    public XMLParameter() {
        super(SimpleModelXMLElements.PARAMETER_ELEMENT);
    }

    /**
     * The same handler serves parameters inside both KPI and KQI. Which one it belongs to is up to
     * the processor's current state.
     */
    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((SimpleModelServiceProcessor) processor).parameterStart(element, attributes);
    }
}
