package com.caldazo.sm.kqims.om.kqimodel.sessions;

/**
 * The KQI model store session: finds, creates, updates, removes and searches the KQI models.
 * Implemented by KqiModelMultiManagementSessionServant.
 */
public interface KqiModelMultiManagementSession {
}
