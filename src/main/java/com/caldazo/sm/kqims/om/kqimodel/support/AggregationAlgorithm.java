package com.caldazo.sm.kqims.om.kqimodel.support;

/**
 * Aggregation algorithms of KQI values. Each has an XML name (its toString(), e.g. "WMean") and an
 * SQL aggregate (null when it has none). The ordinal is the stored code: KQI parameters accept
 * None, Sum, Mean, Min, Max, WMean and Count; composite SLO aggregation accepts Sum, Mean, Min, Max
 * and WMean.
 */
public enum AggregationAlgorithm {
    /** 0: no aggregation; the value for invalid or missing input. */
    None(null),
    /** 1: sum. */
    Sum("SUM"),
    /** 2: aggregation does not apply. */
    NotApplicable(null),
    /** 3: arithmetic mean. */
    Mean("AVG"),
    /** 4: minimum. */
    Min("MIN"),
    /** 5: maximum. */
    Max("MAX"),
    /** 6: standard deviation. */
    StdDev("STDDEV"),
    /** 7: variance. */
    Variance("VARIANCE"),
    /** 8: mean weighted by the weights. */
    WMean("WAVG"),
    /** 9: median. */
    Median("MEDIAN"),
    /** 10: number of values. */
    Count("COUNT");

    private final String sql;

    AggregationAlgorithm(String sql) {
        this.sql = sql;
    }

    /** Returns the code of the algorithm. */
    public int getOrdinal() {
        // The ordinal is the stored code, so constants must keep their order and new ones go at
        // the end.
        return ordinal();
    }

    /** Returns the SQL aggregate, or null. */
    public String getSql() {
        return sql;
    }

    /** Returns the algorithm with that SQL aggregate (any case); None when there is none. */
    public static AggregationAlgorithm getBySql(String sql) {
        for (AggregationAlgorithm a : values()) {
            // The input is trimmed and compared ignoring case, so " avg " gives Mean; a null input
            // matches nothing.
            if (a.sql != null && a.sql.equalsIgnoreCase(sql == null ? null : sql.trim())) {
                return a;
            }
        }
        return None;
    }

    /** Returns the algorithm with that XML name (any case); None when there is none. */
    public static AggregationAlgorithm getAggregationAlgorithm(String name) {
        for (AggregationAlgorithm a : values()) {
            // Matches the constant name, which is also toString() since toString() is not
            // overridden.
            if (a.name().equalsIgnoreCase(name == null ? null : name.trim())) {
                return a;
            }
        }
        return None;
    }

    /**
     * Returns the algorithm with that XML name, else the one with that SQL aggregate (rollup
     * formulas hold either); None when neither matches.
     */
    public static AggregationAlgorithm getByXML(String name) {
        AggregationAlgorithm a = getAggregationAlgorithm(name);
        // A name that matches no constant is tried as an SQL aggregate, so both "WMean" and "WAVG"
        // give WMean.
        return a == None ? getBySql(name) : a;
    }
}
