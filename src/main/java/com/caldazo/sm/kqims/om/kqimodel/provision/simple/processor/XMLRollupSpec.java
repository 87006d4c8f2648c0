/*
 * Turns the attributes of a rollup specification element into a new RollupFormula holding the
 * type, order and drilldown flag. It hands the formula and the raw attributes to the processor's
 * rollupSpecStart. Closing the element calls rollupSpecEnd, so the nested rollup level elements
 * are handled between the two calls.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLElementHandler;
import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelServiceProcessor;
import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelXMLElements;
import com.caldazo.sm.kqims.om.kqimodel.support.RollupFormula;

import org.xml.sax.Attributes;

/**
 * Handles the rollup specification element of a KQI model: builds the rollup formula from its
 * type ("combiner", "adapter" or "sql", any case; combiner when absent), order and drilldown
 * attributes; the processor reads the aggregators.
 */
public class XMLRollupSpec extends XMLElementHandler {

    public XMLRollupSpec() {
        super(KQIModelXMLElements.ROLLUP_ELEMENT);
    }

    @Override
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes)
            throws Exception {
        // A fresh formula is built for each rollup element, so no settings carry over from an
        // earlier one.
        RollupFormula formula = new RollupFormula();
        String type = attributes.getValue(KQIModelXMLElements.ROLLUP_TYPE_ATTR);
        try {
            // An absent type means COMBINER. Otherwise the trimmed, upper-cased text must equal a
            // constant name; for example, " sql " becomes SQL.
            formula.setType(type == null ? RollupFormula.Type.COMBINER
                    : RollupFormula.Type.valueOf(type.trim().toUpperCase()));
        } catch (IllegalArgumentException e) {
            throw new Exception("Unknown rollup type: " + type);
        }
        formula.setOrder(RollupFormula.Order.fromString(attributes.getValue(KQIModelXMLElements.ROLLUP_ORDER_ATTR)));
        // parseBoolean gives true only for "true" in any case, so an absent or misspelled
        // attribute leaves drilldown off.
        formula.setWithDrilldown(Boolean.parseBoolean(attributes.getValue(KQIModelXMLElements.ROLLUP_DRLD_ATTR)));
        ((KQIModelServiceProcessor) processor).rollupSpecStart(formula, attributes);
    }

    @Override
    public void end(AbstractServiceProcessor processor) {
        ((KQIModelServiceProcessor) processor).rollupSpecEnd();
    }
}
