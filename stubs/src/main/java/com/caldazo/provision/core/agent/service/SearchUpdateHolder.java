/*
 * Stand-in for the platform's search-update result: the outcome for one model found by the search
 * of a search-update service, written as a "result" element of the service's response.
 */
package com.caldazo.provision.core.agent.service;

import com.caldazo.provision.core.agent.processor.ResponseGenerator;
import com.caldazo.provision.core.spi.Provisionable;
import com.caldazo.provision.core.spi.ProvisionableElement;

import org.xml.sax.SAXException;

public class SearchUpdateHolder implements Provisionable {

    private final Provisionable before;
    private final Provisionable after;
    private final String category;
    private final Exception exception;

    /** Failure with no object, e.g. the model was not found. */
    public SearchUpdateHolder(String category, Exception e) {
        this(null, null, category, e);
    }

    /** Success with the states before and after the update. */
    public SearchUpdateHolder(Provisionable before, Provisionable after) {
        this(before, after, null, null);
    }

    /** Failure on the stored model and the requested update. */
    public SearchUpdateHolder(Provisionable original, Provisionable update, String category, Exception e) {
        this.before = original;
        this.after = update;
        this.category = category;
        this.exception = e;
    }

    @Override
    public void appendXML(ProvisionableElement parent) throws SAXException {
        ProvisionableElement result = ResponseGenerator.startResult(parent, category, exception);
        ResponseGenerator.wrap(result, "before", before);
        ResponseGenerator.wrap(result, "after", after);
        result.endElement();
    }
}
