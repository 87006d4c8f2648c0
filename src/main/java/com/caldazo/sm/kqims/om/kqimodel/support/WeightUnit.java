package com.caldazo.sm.kqims.om.kqimodel.support;

import java.util.Arrays;
import java.util.List;

/**
 * The units of KQI weights, by code (the WEIGHTUNIT value) and name (the "weightUnit" value).
 * Code 0, "n/a", means no weight unit.
 */
public class WeightUnit {

    private static final WeightUnit INSTANCE = new WeightUnit();

    /**
     * The index is the stored code, so names must keep their order and new ones go at the end.
     */
    private static final List<String> NAMES = Arrays.asList(
            "n/a", "count", "seconds", "minutes", "bytes", "calls", "sessions", "transactions", "subscribers");

    private WeightUnit() {
    }

    /** Returns the weight units. */
    public static WeightUnit getInstance() {
        return INSTANCE;
    }

    /** Returns the code of a unit name (any case). */
    public int getUnitEnumValue(String name) {
        for (int i = 0; i < NAMES.size(); i++) {
            if (NAMES.get(i).equalsIgnoreCase(name == null ? null : name.trim())) {
                return i;
            }
        }
        // Unknown and null names both end here.
        throw new IllegalArgumentException("Unsupported weight unit " + name);
    }

    /** Returns the name of a unit code, or null for an unknown code. */
    public String getUnitName(int code) {
        // Negative codes give null too.
        return code >= 0 && code < NAMES.size() ? NAMES.get(code) : null;
    }
}
