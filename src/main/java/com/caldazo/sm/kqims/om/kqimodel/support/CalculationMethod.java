package com.caldazo.sm.kqims.om.kqimodel.support;

import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;

/**
 * How a combined model is computed: at once from its inputs, or periodically over a window.
 * Stored as the CALCULATIONMETHOD string, its name.
 */
public enum CalculationMethod {
    /** Computed whenever the inputs are. */
    Instant,
    /** Computed for each period over a window. */
    Periodic;

    /** Returns the method with that marshalled name (any case). */
    public static CalculationMethod getCalculationMethod(String marshalled) throws OMIllegalArgumentException {
        for (CalculationMethod m : values()) {
            // The string must not be null; it is trimmed and compared ignoring case.
            if (m.name().equalsIgnoreCase(marshalled.trim())) {
                return m;
            }
        }
        throw new OMIllegalArgumentException("Unknown calculation method " + marshalled);
    }

    /** Returns the string form. */
    public String marshal() throws OMIllegalStateException {
        // The name is the stored value, so renaming a constant breaks stored values.
        return name();
    }
}
