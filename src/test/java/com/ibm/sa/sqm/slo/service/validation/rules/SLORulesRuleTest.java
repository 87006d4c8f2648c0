/*
 * Runs SLORulesRule.validateCreateUpdate on SloRaw values built from hand-made rules and compares
 * the error codes in reported order. Helpers give each rule a priority, a tag list and a violation
 * that defaults to "value < priority". The tests cover tag lists, priority order with its
 * duplicate switch, and expression compilation, including aggregate expressions that only
 * composite resources accept.
 */
package com.ibm.sa.sqm.slo.service.validation.rules;

import static org.junit.Assert.assertEquals;

import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelContent;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.SloRule;
import com.ibm.sa.sqm.slo.service.validation.SloRaw;
import com.ibm.sa.sqm.slo.service.validation.ValidateError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rule checks of SLORulesRule: tags, priority order, expressions.
 */
public class SLORulesRuleTest {

    private static SloRule rule(int priority, String tags, String violation) {
        SloRule r = new SloRule();
        r.setPriority(priority);
        r.setTag(tags);
        r.setViolation(violation);
        return r;
    }

    /**
     * The default violation always compiles, so only the tag or priority under test raises codes;
     * rule(0, "a") gets "value < 0".
     */
    private static SloRule rule(int priority, String tags) {
        return rule(priority, tags, "value < " + priority);
    }

    private static SloRaw slo(SloRule... rules) {
        SloRaw s = new SloRaw();
        s.setName("S");
        s.setRules(rules);
        return s;
    }

    private static List<Integer> codes(SloRaw slo, Slo resolved) {
        List<Integer> codes = new ArrayList<Integer>();
        for (ValidateError e : new SLORulesRule().validateCreateUpdate(slo, 0, resolved)) {
            codes.add(e.getErrorCode());
        }
        return codes;
    }

    /**
     * Each call validates into a fresh Slo, so these cases check codes only, not the resolved
     * rules.
     */
    private static List<Integer> codes(SloRule... rules) {
        return codes(slo(rules), new Slo());
    }

    @Test
    public void checksTags() {
        Slo resolved = new Slo();
        // Tags "b|a" come back sorted as "a|b", and that list also becomes the rule's name.
        assertEquals(Arrays.asList(), codes(slo(rule(1, "b|a"), rule(2, "*")), resolved));
        assertEquals("a|b", resolved.getRules()[0].getTag());
        assertEquals("a|b", resolved.getRules()[0].getName());
        // A catch-all "*" before another rule, or inside a list, gives 102; two catch-alls give
        // 102, 107, 106 and 306 together.
        assertEquals(Arrays.asList(102), codes(rule(1, "*"), rule(2, "a")));
        assertEquals(Arrays.asList(102), codes(rule(1, "a"), rule(2, "*|b")));
        assertEquals(Arrays.asList(102, 107, 106, 306), codes(rule(1, "*"), rule(2, "*")));
        assertEquals(Arrays.asList(110), codes(rule(1, "a|a")));
        // The same tags in a different order still give 107 and 306, so tag sets are compared
        // after sorting; a repeated tag gives 110, the nine-letter tag 109 and null tags 103 and
        // 302.
        assertEquals(Arrays.asList(107, 306), codes(rule(1, "a|b"), rule(2, "b|a")));
        assertEquals(Arrays.asList(109), codes(rule(1, "abcdefghi")));
        assertEquals(Arrays.asList(103, 302), codes(rule(1, null)));
    }

    @Test
    public void checksPriorityOrder() {
        // Priorities must rise: 2 then 1 gives 105, equal priorities 108, and priority 0 gives 300
        // followed by 108.
        assertEquals(Arrays.asList(105), codes(rule(2, "a"), rule(1, "b")));
        assertEquals(Arrays.asList(108), codes(rule(1, "a"), rule(1, "b")));
        assertEquals(Arrays.asList(300, 108), codes(rule(0, "a")));
        // The property is read when the rule validates, so setting it around the call allows equal
        // priorities; clearing it in finally keeps it from leaking into other tests.
        System.setProperty("sqm.slo.validation.priority.allowDuplicate", "true");
        try {
            assertEquals(Arrays.asList(), codes(rule(1, "a"), rule(1, "b")));
        } finally {
            System.clearProperty("sqm.slo.validation.priority.allowDuplicate");
        }
    }

    @Test
    public void compilesExpressionsAndAggregatesOnCompositesOnly() throws Exception {
        SloRule bad = rule(1, "a", "value <");
        bad.setWarning("value +");
        // A broken violation gives 201 and a broken warning 202, while a missing violation gives
        // 200.
        assertEquals(Arrays.asList(201, 202), codes(bad));
        assertEquals(Arrays.asList(200), codes(rule(1, "a", null)));
        SloRule aggregate = rule(1, "a");
        aggregate.setAggregateWarning("value < (1");
        aggregate.setAggregateViolation("value < 1");
        SloRaw plain = slo(aggregate);
        plain.setModel(new SimpleKqiModelContent());
        // On a non-composite resource, having aggregate expressions gives 14 and 15 even though
        // one of them would compile.
        assertEquals(Arrays.asList(14, 15), codes(plain, new Slo()));
        SloRaw composite = slo(aggregate, rule(2, "*"));
        composite.setModel(new SimpleKqiModelContent());
        composite.setCompositeResource(true);
        // On a composite resource the same rules give 205 and 204, and an aggregate violation of a
        // bare "value" gives 206.
        assertEquals(Arrays.asList(205, 204), codes(composite, new Slo()));
        aggregate.setAggregateWarning(null);
        aggregate.setAggregateViolation("value");
        composite.setRules(new SloRule[] { aggregate });
        assertEquals(Arrays.asList(206), codes(composite, new Slo()));
    }
}
