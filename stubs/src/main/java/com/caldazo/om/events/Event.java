/*
 * Stand-in for the platform's object-model event: a change ("Create", "Update" or "Delete") to an
 * entity, sent to the listeners of the entity's session.
 */
package com.caldazo.om.events;

import java.io.Serializable;

public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String eventType;
    private final Object entityValue;

    public Event(String eventType, Object entityValue) {
        this.eventType = eventType;
        this.entityValue = entityValue;
    }

    /** "Create", "Update" or "Delete". */
    public String getEventType() {
        return eventType;
    }

    /** The changed entity. */
    public Object getEntityValue() {
        return entityValue;
    }
}
