/*
 * Builds a one-model SloRaw from a unit, an operator, a violation threshold and a warning level,
 * then checks the rule DefaultRuleGenerator derives from it. The tests pin the expression text,
 * the warning offset, the fixed name, tag and priority, and when aggregate expressions appear or
 * no rule is made at all.
 */
package com.ibm.sa.sqm.slo.service.validation.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiOperatorTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiUnitTypes;
import com.ibm.sa.sqm.slo.service.SloRule;
import com.ibm.sa.sqm.slo.service.validation.SloRaw;

import org.junit.Test;

/**
 * The default rule made from a model's thresholds.
 */
public class DefaultRuleGeneratorTest {

    /**
     * Only unit, operator, thresholds and the composite flag are set; with a null violation
     * threshold getDefaultRule returns null, and with a null level the rule has no warning.
     */
    private static SloRule rule(KqiUnitTypes unit, KqiOperatorTypes operator, Double violation, Integer level,
            boolean composite) throws Exception {
        SimpleKqiModelContent model = new SimpleKqiModelContent();
        model.setUnit(unit.toInteger());
        model.setOperator(operator.toInteger());
        model.setViolationThreshold(violation);
        model.setWarningLevel(level);
        SloRaw slo = new SloRaw();
        slo.setModel(model);
        slo.setCompositeResource(composite);
        return new DefaultRuleGenerator(slo).getDefaultRule();
    }

    @Test
    public void warningMovesAwayFromViolationPerOperator() throws Exception {
        SloRule r = rule(KqiUnitTypes.NUMBER, KqiOperatorTypes.LOWER, 95.0, 10, false);
        assertEquals("value < 95.0", r.getViolation());
        // The warning sits level percent of the threshold away: 10% of 95 is 9.5, so "<" warns at
        // 95 + 9.5 = 104.5 and ">=" at 95 - 9.5 = 85.5.
        assertEquals("value < 104.5", r.getWarning());
        assertEquals(1, r.getPriority());
        assertEquals("*", r.getTag());
        assertEquals("GeneratedDefaultRule", r.getName());
        assertNull(r.getAggregateViolation());
        assertEquals("value >= 85.5", rule(KqiUnitTypes.NUMBER, KqiOperatorTypes.GREATER_EQUALS, 95.0, 10, false).getWarning());
        // For "!=" the warning text holds just the offset, 9.5, not a shifted threshold.
        assertEquals("value != 9.5", rule(KqiUnitTypes.NUMBER, KqiOperatorTypes.NOT_EQUALS, 95.0, 10, false).getWarning());
        assertNull(rule(KqiUnitTypes.NUMBER, KqiOperatorTypes.GREATER, 95.0, null, false).getWarning());
        assertNull(rule(KqiUnitTypes.NUMBER, KqiOperatorTypes.GREATER, null, 10, false));
    }

    @Test
    public void percentScalesAndCompositeGetsAggregates() throws Exception {
        // A percent threshold is scaled by 100, so 0.95 prints as 95.0 and the warning is 104.5;
        // composite also fills the aggregate expressions with the same texts, which stay null for
        // a non-composite model.
        SloRule r = rule(KqiUnitTypes.PERCENT, KqiOperatorTypes.LOWER_EQUALS, 0.95, 10, true);
        assertEquals("value <= 95.0", r.getViolation());
        assertEquals("value <= 104.5", r.getWarning());
        assertEquals("value <= 95.0", r.getAggregateViolation());
        assertEquals("value <= 104.5", r.getAggregateWarning());
    }
}
