/*
 * Stand-in for the platform's client-side session type: the local face of a server session.
 */
package com.caldazo.om.sessions;

public interface Session {
}
