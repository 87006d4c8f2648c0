/*
 * Stand-in for the platform's search-delete result: the outcome for one model found by the search
 * of a search-delete service, written as a "result" element of the service's response.
 */
package com.caldazo.provision.core.agent.service;

import com.caldazo.provision.core.agent.processor.ResponseGenerator;
import com.caldazo.provision.core.spi.Provisionable;
import com.caldazo.provision.core.spi.ProvisionableElement;

import org.xml.sax.SAXException;

public class SearchDeleteHolder implements Provisionable {

    private final Provisionable object;
    private final String category;
    private final Exception exception;

    /** Failure with no object, e.g. the model was not found. */
    public SearchDeleteHolder(String category, Exception e) {
        this(null, category, e);
    }

    /** Success: the deleted object. */
    public SearchDeleteHolder(Provisionable deleted) {
        this(deleted, null, null);
    }

    /** Failure on an object. */
    public SearchDeleteHolder(Provisionable object, String category, Exception e) {
        this.object = object;
        this.category = category;
        this.exception = e;
    }

    @Override
    public void appendXML(ProvisionableElement parent) throws SAXException {
        ProvisionableElement result = ResponseGenerator.startResult(parent, category, exception);
        if (object != null) {
            object.appendXML(result);
        }
        result.endElement();
    }
}
