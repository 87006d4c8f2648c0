/*
 * Stand-in for the platform's com.caldazo.lang.CTIllegalArgumentException: an illegal argument.
 */
package com.caldazo.lang;

public class CTIllegalArgumentException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public CTIllegalArgumentException() {
    }
}
