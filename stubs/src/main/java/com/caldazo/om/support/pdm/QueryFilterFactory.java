/*
 * Stand-in for the platform's query filter factory: a query that turns its criteria into a filter
 * expression for the persistence layer.
 */
package com.caldazo.om.support.pdm;

import com.caldazo.lang.CTIllegalArgumentException;
import com.caldazo.persist.filter.FilterBuilder;
import com.caldazo.persist.filter.FilterExpression;

public interface QueryFilterFactory {

    /** Builds the query's filter with the given builder. */
    FilterExpression getFilterExpression(FilterBuilder builder) throws CTIllegalArgumentException;
}
