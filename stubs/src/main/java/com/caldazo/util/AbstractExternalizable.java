/*
 * Stand-in for the platform's externalizable base: a transfer object that writes its own state.
 */
package com.caldazo.util;

import java.io.Externalizable;

public abstract class AbstractExternalizable implements Externalizable {
}
