package com.ibm.sa.sqm.slo.service.spi.event;

/**
 * Publishes SLO change events; one instance serves the whole server.
 */
public class SLOChangeSender {

	private static SLOChangeSender instance;

	private SLOChangeSender() {
	}

	/**
	 * @return the sender, created on the first call
	 */
	public static synchronized SLOChangeSender initInstance() {
		// Synchronized, so threads making the first call together still share one instance.
		if (instance == null)
			instance = new SLOChangeSender();
		return instance;
	}

	/**
	 * Publishes the event: it is written as one line to the standard output.
	 */
	public void send(SLOChangeEvent event) {
		System.out.println("SLO event: " + event);
	}
}
