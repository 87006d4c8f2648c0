package com.caldazo.sm.kqims.om.kqimodel.support;

/**
 * Units of the periodicity of periodic combined models; toString() is the "periodicityUnit" name.
 */
public enum KqiPeriodicityUnits {
    MINUTE(0, "minute"),
    HOUR(1, "hour"),
    DAY(2, "day"),
    WEEK(3, "week"),
    MONTH(4, "month"),
    YEAR(5, "year");

    /**
     * The stored value; lookups go by this code, not by the ordinal.
     */
    private final int code;
    private final String name;

    KqiPeriodicityUnits(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /** Returns the unit with that code (the PERIODICITYUNIT value), or null. */
    public static KqiPeriodicityUnits getPeriodicityUnit(int code) {
        for (KqiPeriodicityUnits u : values()) {
            if (u.code == code) {
                return u;
            }
        }
        return null;
    }

    /** Returns the unit name. */
    @Override
    public String toString() {
        // The lower-case name, not the constant name that valueOf expects.
        return name;
    }
}
