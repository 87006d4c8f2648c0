/*
 * Stand-in for the platform's filter builder: it turns a query's criteria into a parameterized SQL
 * condition, e.g. field("MODELNAME"); equal("M1"); and(); field("KPI"); equal(true) gives
 * "MODELNAME = ? AND KPI = ?" with the parameters ["M1", true].
 */
package com.caldazo.persist.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> parameters = new ArrayList<Object>();
    private String field;

    /**
     * Starts a new expression.
     */
    public void filter() {
        sql.setLength(0);
        parameters.clear();
        field = null;
    }

    /**
     * Selects the column the next criterion tests.
     */
    public void field(String column) {
        field = column;
    }

    /**
     * Adds "column = ?".
     */
    public void equal(Object value) {
        sql.append(field).append(" = ?");
        parameters.add(value);
    }

    /**
     * Adds "column IN (?, ...)".
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void in(List values) {
        sql.append(field).append(" IN (").append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
        parameters.addAll(values);
    }

    /**
     * Joins the previous and the next criterion.
     */
    public void and() {
        sql.append(" AND ");
    }

    /**
     * Returns the expression built so far ("" when there is no criterion).
     */
    public FilterExpression end() {
        return new FilterExpression(sql.toString(), new ArrayList<Object>(parameters));
    }
}
