/*
 * Passes the sqmSlo element's attributes to the SLO processor's objectStart when the element
 * opens, and calls objectEnd when it closes.
 */
package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the "sqmSlo" element: one SLO.
 */
public class XMLSlo extends XMLElementHandler {

	public XMLSlo() {
		super("sqmSlo");
	}

	/**
	 * The cast needs an SLOServiceProcessor; any other processor throws ClassCastException.
	 */
	@Override
	public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
		((SLOServiceProcessor) processor).objectStart(attributes);
	}

	@Override
	public void end(AbstractServiceProcessor processor) {
		((SLOServiceProcessor) processor).objectEnd();
	}
}
