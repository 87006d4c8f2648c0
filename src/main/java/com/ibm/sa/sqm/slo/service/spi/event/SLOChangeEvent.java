package com.ibm.sa.sqm.slo.service.spi.event;

import com.caldazo.om.support.events.EventFilter;
import com.ibm.sa.sqm.slo.service.Slo;

/**
 * Notification that an SLO was created, updated or deleted.
 */
public class SLOChangeEvent {

	private EventFilter eventType;
	private Slo slo;
	private String dataSourceType;

	/**
	 * @param eventType the kind of change: a Create, Update or Delete event filter
	 */
	public void setEventType(EventFilter eventType) {
		this.eventType = eventType;
	}

	/** @param slo the SLO affected; for a delete, the one that was stored */
	public void setSlo(Slo slo) {
		this.slo = slo;
	}

	/** @param dataSourceType the data source type of the SLO's simple model; unset for combined models */
	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	/**
	 * @return e.g. "Create slo=S1 dataSourceType=Service"
	 */
	public String toString() {
		// With no SLO this prints "slo=null"; an unset data source type prints
		// "dataSourceType=null".
		return eventType + " slo=" + (slo == null ? null : slo.getName()) + " dataSourceType=" + dataSourceType;
	}
}
