/*
 * Stand-in for the platform's entity descriptor: the description of a kind of persistent entity.
 */
package com.caldazo.om.reflection;

public interface EntityDescriptor {
}
