package com.caldazo.sm.kqims.om.kqimodel.support;

import java.util.Arrays;
import java.util.List;

/**
 * Threshold operators of KQI models. toString() is the operator of rule expressions ("value < 95"),
 * toXML() a word form also accepted in requests; toInteger() is the stored OPERATOR code.
 */
public enum KqiOperatorTypes {
    /** 1: lower than. */
    LOWER(1, "<", "lt"),
    /** 2: lower than or equal. */
    LOWER_EQUALS(2, "<=", "le"),
    /** 3: greater than. */
    GREATER(3, ">", "gt"),
    /** 4: greater than or equal. */
    GREATER_EQUALS(4, ">=", "ge"),
    /** 5: equal. */
    EQUALS(5, "=", "eq"),
    /** 6: not equal. */
    NOT_EQUALS(6, "!=", "ne");

    /**
     * Stored codes start at 1, not at the ordinal, so lookups go by code.
     */
    private final int code;
    private final String symbol;
    private final String xml;

    KqiOperatorTypes(int code, String symbol, String xml) {
        this.code = code;
        this.symbol = symbol;
        this.xml = xml;
    }

    /** Returns all operators. */
    public static List getSupportedOperators() {
        // A fixed-size list; adding or removing throws.
        return Arrays.asList(values());
    }

    /** Returns the operator with that code, or null. */
    public static KqiOperatorTypes getOperatorType(int code) {
        for (KqiOperatorTypes t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        // Reached for 0 and for any other unknown code.
        return null;
    }

    /** Returns the stored code. */
    public Integer toInteger() {
        return code;
    }

    /** Returns the word form. */
    public String toXML() {
        return xml;
    }

    /** Returns the operator symbol. */
    @Override
    public String toString() {
        // Returns the symbol, not the constant name; use name() or valueOf for those.
        return symbol;
    }
}
