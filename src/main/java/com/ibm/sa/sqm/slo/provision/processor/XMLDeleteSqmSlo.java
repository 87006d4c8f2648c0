package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.ibm.sa.sqm.slo.provision.processor.service.SloServices;

/**
 * Handles the "deleteSqmSlo" service element. Each SLO inside it is deleted when its element
 * ends (SLOServiceProcessor.objectEnd).
 */
public class XMLDeleteSqmSlo extends XMLElementHandler {

	/**
	 * Ordinal 1 for the delete service, the value recorded for it in SloServices.
	 */
	public XMLDeleteSqmSlo() {
		super(new ProvisioningService(SloServices.DELETE_SQM_SLO, 1));
	}
}
