/*
 * Stand-in for the platform's security context: the caller's credentials passed along with remote
 * calls. Nothing in this project reads it.
 */
package com.caldazo.jaas.spi;

public interface SecurityContext {
}
