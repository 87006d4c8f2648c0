/*
 * Handles the contract-info element of a KQI model document: when that element starts, its name
 * and attributes are passed on to the KQI model service processor's contractInfoStart.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the threshold (contract) information element of a KQI model.
 */
public class XMLContractInfo extends XMLElementHandler {

    public XMLContractInfo() {
        super(KQIModelXMLElements.CONTRACTINFO_ELEMENT);
    }

    /**
     * The cast means this handler works only under a KQIModelServiceProcessor; any other processor
     * type throws ClassCastException here.
     */
    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        ((KQIModelServiceProcessor) processor).contractInfoStart(element, attributes);
    }
}
