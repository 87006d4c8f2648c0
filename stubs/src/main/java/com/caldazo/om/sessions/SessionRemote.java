/*
 * Stand-in for the platform's server-side session type: the remote face of a session.
 */
package com.caldazo.om.sessions;

import java.rmi.Remote;

public interface SessionRemote extends Remote {
}
