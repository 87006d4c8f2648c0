/*
 * Stand-in for the platform's filter for "Update" events.
 */
package com.caldazo.om.support.events;

public class UpdateEventFilterImpl implements EventFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "Update";
    }
}
