package com.caldazo.sm.kqims.om.kqimodel;

import com.caldazo.om.exceptions.OMIllegalArgumentException;

/**
 * Makes new simple KQI models.
 */
public class SimpleKqiModelFactory {

    /** Returns a new SimpleKqiModelContent with the defaults of a new model. */
    public Object makeEntityValue() {
        try {
            return new SimpleKqiModelContent(SimpleKqiModelContent.myDescriptor);
        } catch (OMIllegalArgumentException e) {
            // The checked exception is wrapped, keeping its cause, because makeEntityValue
            // declares none.
            throw new IllegalStateException("Cannot make a simple KQI model: " + e.getMessage(), e);
        }
    }
}
