/*
 * Checks the rule expression syntax of ExpressionCompiler: listed conditions must compile and
 * listed malformed texts must throw. Each valid text is compiled with a first argument of both 0
 * and 1.
 */
package com.ibm.sa.sqm.slo.service.validation;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The rule expression syntax.
 */
public class ExpressionCompilerTest {

    private final ExpressionCompiler compiler = new ExpressionCompiler();

    @Test
    public void acceptsConditions() throws Exception {
        // Covers mixed-case AND, or and not, both "<>" and "!=", both "=" and "==", exponent
        // notation, a leading dot and unary minus.
        for (String e : new String[] { "value < 95.0", "value >= 4.5 AND value <= 1.0E-4 or not (value == limit)",
            "(value - 2) * -3 / .5 > limit", "value <> 1", "value != 1 and (value = 2)" }) {
            compiler.compile(0, e, null);
            compiler.compile(1, e, null);
        }
    }

    @Test
    public void rejectsOtherText() {
        // Rejected are empty text, a bare operand, a dangling operator, logic on a number,
        // unbalanced brackets, chained comparisons, an unknown operator, not on a bare value and
        // arithmetic on a condition.
        for (String e : new String[] { "", "value", "value <", "value < 95 and 3", "(value < 1", "value < 1)",
            "value < 1 < 2", "value # 2", "not value", "(value < 1) + 2 > 0" }) {
            try {
                compiler.compile(0, e, null);
                fail(e);
            } catch (Exception expected) {
                // not an expression
            }
        }
    }
}
