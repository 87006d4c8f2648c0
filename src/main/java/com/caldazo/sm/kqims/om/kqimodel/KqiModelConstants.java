package com.caldazo.sm.kqims.om.kqimodel;

/**
 * Constants of KQI models.
 */
public interface KqiModelConstants {

    /** The weight unit code meaning "not set" ("n/a"). */
    int WEIGHT_UNIT_NOT_SET = 0;
}
