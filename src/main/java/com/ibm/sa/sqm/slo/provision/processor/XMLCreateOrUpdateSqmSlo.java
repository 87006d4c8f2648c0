package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.ibm.sa.sqm.slo.provision.processor.service.SloServices;

/**
 * Handles the "createOrUpdateSqmSlo" service element. Each SLO inside it is stored when its
 * element ends (SLOServiceProcessor.objectEnd), so nothing is done at the end of this element.
 */
public class XMLCreateOrUpdateSqmSlo extends XMLElementHandler {

	/**
	 * Registers this service with ordinal 900, the value SloServices documents for
	 * createOrUpdateSqmSlo.
	 */
	public XMLCreateOrUpdateSqmSlo() {
		super(new ProvisioningService(SloServices.CREATE_OR_UPDATE_SQM_SLO, 900));
	}
}
