/*
 * Routes each rule element to the SLO processor: sloRuleStart gets its attributes and sloRuleEnd
 * runs when the element closes.
 */
package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.ibm.sa.sqm.slo.service.SloRule;

import org.xml.sax.Attributes;

/**
 * Handles the "rule" element: one rule inside "rules".
 */
public class XMLSloRule extends XMLElementHandler {

	public XMLSloRule() {
		// Uses SloRule.RULE_ELEMENT, the name SloRule.appendXML writes, so rules written out are
		// read back here.
		super(SloRule.RULE_ELEMENT);
	}

	@Override
	public void start(AbstractServiceProcessor processor, String element, Attributes attributes) {
		((SLOServiceProcessor) processor).sloRuleStart(attributes);
	}

	@Override
	public void end(AbstractServiceProcessor processor) {
		((SLOServiceProcessor) processor).sloRuleEnd();
	}
}
