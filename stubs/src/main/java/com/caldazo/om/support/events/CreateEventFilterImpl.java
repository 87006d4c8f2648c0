/*
 * Stand-in for the platform's filter for "Create" events.
 */
package com.caldazo.om.support.events;

public class CreateEventFilterImpl implements EventFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "Create";
    }
}
