package com.caldazo.sm.kqims.om.kqimodel.support;

/**
 * Kinds of tags a KQI model carries.
 */
public enum TagEnum {
    /** Instantiation tags: the resource tags the model is instantiated for. */
    KQIINSTANTIATION
}
