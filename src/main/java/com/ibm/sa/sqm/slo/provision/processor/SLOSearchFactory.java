package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.provision.core.agent.spi.search.ServiceSearchFactory;

/**
 * Holds the parameters of an SLO search: "package" or "name".
 */
public class SLOSearchFactory extends ServiceSearchFactory {

	/**
	 * A public no-argument constructor that sets nothing beyond the superclass.
	 */
	public SLOSearchFactory() {
	}
}
