/*
 * Marks the bounds of the rules element for the SLO processor: sloRulesStart when it opens and
 * sloRulesEnd when it closes; its attributes are not passed on.
 */
package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the "rules" element: the rules of an SLO.
 */
public class XMLSloRules extends XMLElementHandler {

	public XMLSloRules() {
		super("rules");
	}

	@Override
	public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
		((SLOServiceProcessor) processor).sloRulesStart();
	}

	/**
	 * SAX closes the nested rule elements first, so this runs after their ends.
	 */
	@Override
	public void end(AbstractServiceProcessor processor) {
		((SLOServiceProcessor) processor).sloRulesEnd();
	}
}
