/*
 * Stand-in for the platform's filter for "Delete" events.
 */
package com.caldazo.om.support.events;

public class DeleteEventFilterImpl implements EventFilter {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "Delete";
    }
}
