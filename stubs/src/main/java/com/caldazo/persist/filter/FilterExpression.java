/*
 * Stand-in for the platform's filter expression: a SQL condition with "?" placeholders and the
 * values that go into them, in order.
 */
package com.caldazo.persist.filter;

import java.util.List;

public class FilterExpression {

    private final String sql;
    private final List<Object> parameters;

    public FilterExpression(String sql, List<Object> parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    /**
     * The condition, e.g. "MODELNAME = ? AND CATEGORY = ?"; "" when there is no criterion.
     */
    public String getSql() {
        return sql;
    }

    /**
     * The values of the placeholders, in order.
     */
    public List<Object> getParameters() {
        return parameters;
    }
}
