/*
 * Stand-in for the platform's generic search handler. The search element carries its parameters as
 * its own attributes. On its own it is a service: start activates the search and builds the query,
 * end runs it. Nested in a search-update/search-delete element it only builds the query; the
 * enclosing service runs it.
 */
package com.caldazo.provision.core.agent.processor;

import com.caldazo.provision.core.agent.service.SearchService;

import org.xml.sax.Attributes;

public class XMLSearch extends XMLElementHandler {

    private final SearchService service;

    public XMLSearch(SearchService service) {
        super(service.getName());
        this.service = service;
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
        if (!processor.isSearchModify()) {
            processor.activateService(service, attributes);
        }
        processor.addSearchParameters(service, attributes);
        processor.makeSearchForService(service);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        if (!processor.isSearchModify()) {
            processor.executeSearch();
        }
    }
}
