package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.ibm.sa.sqm.slo.provision.processor.service.SloServices;

import org.xml.sax.Attributes;

/**
 * Handles the "createOrUpdateSqmSlo" service element. Each SLO inside it is stored when its
 * element ends (SLOServiceProcessor.objectEnd), so nothing is done at the end of this element.
 */
public class XMLCreateOrUpdateSqmSlo extends XMLElementHandler {

	private static final ProvisioningService SERVICE = new ProvisioningService(SloServices.CREATE_OR_UPDATE_SQM_SLO, 900);

	public XMLCreateOrUpdateSqmSlo() {
		super(SloServices.CREATE_OR_UPDATE_SQM_SLO);
	}

	@Override
	public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
		processor.activateService(SERVICE, attributes);
	}
}
