package com.caldazo.sm.kqims.om.kqimodel.support;

import java.util.Arrays;
import java.util.List;

/**
 * Units of KQI values. toString() is the "unit" name of requests and exports; toInteger() the
 * stored UNIT code (4 is percent; percent thresholds are stored as fractions).
 */
public enum KqiUnitTypes {
    NUMBER(0, "number"),
    SECONDS(1, "seconds"),
    MILLISECONDS(2, "milliseconds"),
    BYTES(3, "bytes"),
    /**
     * Percent thresholds are stored as fractions, so 95% is stored as 0.95.
     */
    PERCENT(4, "percent"),
    KILOBYTES(5, "kilobytes"),
    MEGABYTES(6, "megabytes"),
    BITS_PER_SECOND(7, "bps"),
    KILOBITS_PER_SECOND(8, "kbps"),
    MEGABITS_PER_SECOND(9, "mbps"),
    MINUTES(10, "minutes"),
    HOURS(11, "hours"),
    DAYS(12, "days"),
    ERLANG(13, "erlang"),
    RATIO(14, "ratio"),
    DBM(15, "dBm"),
    DB(16, "dB"),
    CURRENCY(17, "currency"),
    PER_SECOND(18, "perSecond"),
    /** The unit of moving standard deviations. */
    STANDARD_DEVIATION(19, "stdDev");

    /**
     * The stored UNIT value; lookups go by this code, not by the ordinal.
     */
    private final int code;
    private final String name;

    KqiUnitTypes(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /** Returns all units. */
    public static List getSupportedUnits() {
        // A fixed-size list; adding or removing throws.
        return Arrays.asList(values());
    }

    /** Returns the unit with that code, or null. */
    public static KqiUnitTypes getUnitType(int code) {
        for (KqiUnitTypes t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }

    /** Returns the stored code. */
    public Integer toInteger() {
        return code;
    }

    /** Returns the unit name. */
    @Override
    public String toString() {
        // Not the constant name: BITS_PER_SECOND gives "bps", so valueOf does not parse this.
        return name;
    }
}
