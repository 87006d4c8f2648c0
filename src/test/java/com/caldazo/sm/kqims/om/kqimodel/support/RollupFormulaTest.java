/*
 * Tests that a rollup formula string passes through unmarshalFormula and marshal unchanged, and
 * also through writeExternal and readExternal into a fresh instance. Parsing yields the type,
 * order, drilldown flag and SQL value formula. Malformed strings are rejected with a message that
 * starts "Invalid rollup formula".
 */
package com.caldazo.sm.kqims.om.kqimodel.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldazo.om.exceptions.OMIllegalArgumentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * The rollup formula's string and externalized forms.
 */
public class RollupFormulaTest {

    @Test
    public void survivesMarshalAndExternalization() throws Exception {
        String state = "C2T21,22|31;WMean;Sum;;";
        RollupFormula formula = RollupFormula.unmarshalFormula(state);
        assertEquals(state, formula.marshal());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            formula.writeExternal(out);
        }
        // readExternal fills an instance built with no arguments, so the copy's state comes only
        // from the stream.
        RollupFormula copy = new RollupFormula();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy.readExternal(in);
        }
        assertEquals(state, copy.marshal());
        // The level field "21,22|31" gives two groups: the bar splits groups and commas split ids
        // within a group, so {{21,22},{31}}.
        assertArrayEquals(new int[][] {{21, 22}, {31}}, copy.getRollupLevelIds());
        // Split on ';', the string gives "C2T21,22|31", "WMean", "Sum", "" and "". The fourth
        // field is empty, so there is no SQL value formula; in "S3F1,2;;;AVG;SUM" the fourth field
        // "AVG" is the one returned below.
        assertNull(copy.getSqlValueFormula());
    }

    @Test
    public void parsesWithAndWithoutOrderAndRejectsBadStrings() throws Exception {
        // "CT21" has no digit between C and T and parses with order DEFAULT, while "S3F1,2" has 3
        // and parses with LIST. T goes with drilldown true here and F with false.
        RollupFormula noOrder = RollupFormula.unmarshalFormula("CT21;;;;");
        assertEquals(RollupFormula.Type.COMBINER, noOrder.getType());
        assertEquals(RollupFormula.Order.DEFAULT, noOrder.getOrder());
        assertTrue(noOrder.isWithDrilldown());
        RollupFormula ordered = RollupFormula.unmarshalFormula("S3F1,2;;;AVG;SUM");
        assertEquals(RollupFormula.Type.SQL, ordered.getType());
        assertEquals(RollupFormula.Order.LIST, ordered.getOrder());
        assertFalse(ordered.isWithDrilldown());
        assertEquals("AVG", ordered.getSqlValueFormula());

        // The bad cases are an empty level list, a level that is not a number, four fields instead
        // of five, and six fields.
        for (String bad : new String[] {"CT;;;;", "C1Tx;;;;", "CT1;;;", "CT1;;;;;"}) {
            try {
                RollupFormula.unmarshalFormula(bad);
                fail(bad);
            } catch (OMIllegalArgumentException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("Invalid rollup formula"));
            }
        }
    }
}
