package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.ibm.sa.sqm.slo.provision.processor.service.SloServices;

import org.xml.sax.Attributes;

/**
 * Handles the "deleteSqmSlo" service element. Each SLO inside it is deleted when its element
 * ends (SLOServiceProcessor.objectEnd).
 */
public class XMLDeleteSqmSlo extends XMLElementHandler {

	private static final ProvisioningService SERVICE = new ProvisioningService(SloServices.DELETE_SQM_SLO, 1);

	public XMLDeleteSqmSlo() {
		super(SloServices.DELETE_SQM_SLO);
	}

	@Override
	public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
		processor.activateService(SERVICE, attributes);
	}
}
