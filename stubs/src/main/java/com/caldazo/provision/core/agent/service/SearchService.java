/*
 * Stand-in for the platform's SearchService: a provisioning service that runs one kind of search.
 */
package com.caldazo.provision.core.agent.service;

import com.caldazo.provision.core.agent.spi.service.ProvisioningService;

public class SearchService extends ProvisioningService {

    private static final long serialVersionUID = 1L;

    private final int searchType;

    public SearchService(String name, int ordinal, int searchType) {
        super(name, ordinal);
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }
}
