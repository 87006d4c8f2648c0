package com.caldazo.sm.kqims.common.interfaces;

/**
 * The data source types a simple model reads from.
 */
public interface DataSourceType {

    /**
     * Returns the comma-separated list of data source type names, e.g. "common" or "A,B".
     */
    String toString();
}
