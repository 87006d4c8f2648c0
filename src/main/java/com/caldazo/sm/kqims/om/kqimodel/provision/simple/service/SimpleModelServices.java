/*
 * Declares the provisioning services for simple KQI models as shared constants. Each is built from
 * a request element name in SimpleModelXMLElements and a number. Being interface fields, they are
 * created once when the interface is initialized and are shared by every class that reads them.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.service;

import com.caldazo.provision.core.agent.service.SearchService;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor.SimpleModelXMLElements;

/**
 * The provisioning services for simple KQI models, each named by the request element that asks
 * for it.
 */
public interface SimpleModelServices {

    /**
     * The four search services share the second argument 3 and take the numbers 700 to 703, one
     * for each kind of search: all models, by category, by resource type and by package.
     */
    public static final SearchService SEARCH_FOR_ALL_SIMPLEMODEL_SERVICE = new SearchService(
            SimpleModelXMLElements.SEARCH_FOR_ALL_SIMPLEMODEL_ELEMENT, 3, 700);
    public static final SearchService SEARCH_FOR_SIMPLEMODEL_BY_CATEGORY_SERVICE = new SearchService(
            SimpleModelXMLElements.SEARCH_FOR_SIMPLEMODEL_BY_CATEGORY_ELEMENT, 3, 701);
    public static final SearchService SEARCH_FOR_SIMPLEMODEL_BY_RT_SERVICE = new SearchService(
            SimpleModelXMLElements.SEARCH_FOR_SIMPLEMODEL_BY_RT_ELEMENT, 3, 702);
    public static final SearchService SEARCH_FOR_SIMPLEMODEL_BY_PACKAGE_SERVICE = new SearchService(
            SimpleModelXMLElements.SEARCH_FOR_SIMPLEMODEL_BY_PACKAGE_ELEMENT, 3, 703);

    /**
     * The change services take only a single number: 0 for create, 1 for delete and 2 for update.
     */
    public static final ProvisioningService CREATE_SIMPLEMODEL_SERVICE = new ProvisioningService(
            SimpleModelXMLElements.CREATE_SIMPLEMODEL_ELEMENT, 0);
    public static final ProvisioningService DELETE_SIMPLEMODEL_SERVICE = new ProvisioningService(
            SimpleModelXMLElements.DELETE_SIMPLEMODEL_ELEMENT, 1);
    public static final ProvisioningService UPDATE_SIMPLEMODEL_SERVICE = new ProvisioningService(
            SimpleModelXMLElements.UPDATE_SIMPLEMODEL_ELEMENT, 2);
    /**
     * The search-then-change requests take 4 and 5, after the plain create, delete and update
     * services.
     */
    public static final ProvisioningService SEARCH_DELETE_SIMPLEMODEL_SERVICE = new ProvisioningService(
            SimpleModelXMLElements.SEARCH_DELETE_SIMPLEMODEL_ELEMENT, 4);
    public static final ProvisioningService SEARCH_UPDATE_SIMPLEMODEL_SERVICE = new ProvisioningService(
            SimpleModelXMLElements.SEARCH_UPDATE_SIMPLEMODEL_ELEMENT, 5);
}
