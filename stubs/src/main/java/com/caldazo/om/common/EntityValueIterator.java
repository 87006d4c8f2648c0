/*
 * Stand-in for the platform's EntityValueIterator: the entity values a search found.
 */
package com.caldazo.om.common;

import java.util.Iterator;

public interface EntityValueIterator extends Iterator<Object> {
}
