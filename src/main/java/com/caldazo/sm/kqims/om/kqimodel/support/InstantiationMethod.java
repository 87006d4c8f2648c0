package com.caldazo.sm.kqims.om.kqimodel.support;

import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.om.support.common.marshal.StringMarshallableDefault;

/**
 * How a simple model is instantiated, as a method code ("1" for models provisioned by request).
 * Stored as the INSTANTIATIONMETHOD string.
 */
public class InstantiationMethod extends StringMarshallableDefault {

    private static final long serialVersionUID = 1L;

    /**
     * Zero on a new instance until unmarshal sets it.
     */
    private int method;

    /** The string form: the method code. */
    public String marshal() throws OMIllegalStateException {
        return Integer.toString(method);
    }

    /** Returns a new InstantiationMethod parsed from a marshalled string. */
    public Object unmarshal(String marshalled) throws OMIllegalArgumentException {
        // A new instance is returned; this one is left unchanged.
        InstantiationMethod im = new InstantiationMethod();
        try {
            // Surrounding spaces are ignored; other non-numeric text is rejected.
            im.method = Integer.parseInt(marshalled.trim());
        } catch (NumberFormatException e) {
            throw new OMIllegalArgumentException("Invalid instantiation method: " + marshalled);
        }
        return im;
    }
}
