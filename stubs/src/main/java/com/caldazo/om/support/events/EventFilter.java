/*
 * Stand-in for the platform's event filter: selects one kind of entity change. Its toString() is
 * the event type it selects ("Create", "Update" or "Delete").
 */
package com.caldazo.om.support.events;

import java.io.Serializable;

public interface EventFilter extends Serializable {
}
