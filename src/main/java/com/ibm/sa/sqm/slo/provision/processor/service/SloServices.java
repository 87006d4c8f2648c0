package com.ibm.sa.sqm.slo.provision.processor.service;

import com.caldazo.provision.core.agent.service.SearchService;

/**
 * The SLO provisioning services and the request elements that ask for them.
 */
public interface SloServices {

	/** Creates an SLO or replaces the stored one (ordinal 900). */
	public static final String CREATE_OR_UPDATE_SQM_SLO = "createOrUpdateSqmSlo";
	/** Deletes SLOs (ordinal 1). */
	public static final String DELETE_SQM_SLO = "deleteSqmSlo";

	/**
	 * Search over all SLOs, with no parameter. The last argument differs for each search service
	 * (902, 903, 904).
	 */
	public static final SearchService SEARCH_FOR_ALL_SQM_SLOs_SERVICE = new SearchService("searchForAllSqmSlos", 3, 902);
	/** Search parameter: package. */
	public static final SearchService SEARCH_FOR_ALL_SQM_SLOs_BY_PACKAGE_SERVICE = new SearchService("searchForSqmSlosByPackage", 3, 903);
	/** Search parameter: name. */
	public static final SearchService SEARCH_FOR_SQM_SLO_BY_NAME_SERVICE = new SearchService("searchForSqmSloByName", 3, 904);
}
