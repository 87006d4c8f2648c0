package com.caldazo.sm.kqims.om.kqimodel.support;

/**
 * Kinds of computation windows. The ordinal is the stored WINDOWTYPE value, the key the
 * "windowType" name; to-date windows run from the start of the calendar period and have no
 * periodicity or window size.
 */
public enum WindowType {
    /** 0: a window of fixed size moving with each period. */
    SLIDING("sliding", false),
    /** 1: consecutive windows that do not overlap. */
    TUMBLING("tumbling", false),
    /** 2: from the start of the day. */
    DAY_TO_DATE("dayToDate", true),
    /** 3: from the start of the week. */
    WEEK_TO_DATE("weekToDate", true),
    /** 4: from the start of the month. */
    MONTH_TO_DATE("monthToDate", true),
    /** 5: from the start of the year. */
    YEAR_TO_DATE("yearToDate", true);

    private final String key;
    private final boolean toDate;

    WindowType(String key, boolean toDate) {
        this.key = key;
        this.toDate = toDate;
    }

    /** Returns the stored value. */
    public int getOrdinal() {
        // The ordinal is stored, so constants must keep their order and new ones go at the end.
        return ordinal();
    }

    /** Returns the window type with that stored value, or null. */
    public static WindowType getWindowType(int ordinal) {
        // Out-of-range values, negatives included, give null instead of throwing.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
    }

    /** Returns the name. */
    public String getKey() {
        return key;
    }

    /** Returns whether the window runs from the start of a calendar period. */
    public boolean isToDate() {
        // True for the four to-date kinds; those have no periodicity or window size.
        return toDate;
    }
}
