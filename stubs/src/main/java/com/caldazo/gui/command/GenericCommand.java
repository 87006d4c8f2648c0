/*
 * Stand-in for the platform's client command: a callback a service calls with the result of a
 * request or with an event.
 */
package com.caldazo.gui.command;

public abstract class GenericCommand {

    /** Receives the result or the event; does nothing by default. */
    public void callback(Object value) {
    }
}
