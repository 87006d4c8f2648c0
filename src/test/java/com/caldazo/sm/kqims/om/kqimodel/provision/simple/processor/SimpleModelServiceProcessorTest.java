package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import static com.caldazo.server.HostFixture.provision;
import static com.caldazo.server.HostFixture.request;
import static org.junit.Assert.assertTrue;

import com.caldazo.server.HostFixture;
import com.caldazo.server.ServiceHost;

import org.junit.Before;
import org.junit.Test;

/**
 * Simple KQI model provisioning through SimpleModelServiceProcessor as the host joins it.
 */
public class SimpleModelServiceProcessorTest {

    private static final String AGENT = ServiceHost.SIMPLE_MODEL_AGENT;

    @Before
    public void clear() throws Exception {
        HostFixture.clear();
    }

    @Test
    public void createsKpiModelAndFindsItAgain() throws Exception {
        String created = provision(AGENT, request("<createSimpleKQIModel>"
                + "<simpleKQIModel resourceType='Cell' datasourceType='DS1' category='Net' unit='percent'>"
                + "<key name='CSR'/><kpi contextName='ctx' processBlock='pb' expression='succ/att' resourceVariable='cell'/>"
                + "<thresholdInfo warningThreshold='98' violationThreshold='95' operator='lt'/>"
                + "</simpleKQIModel></createSimpleKQIModel>"));
        assertTrue(created, created.contains("status=\"success\""));
        String found = provision(AGENT, request("<searchForAllSimpleKQIModels/>"));
        assertTrue(found, found.contains("<key name=\"CSR\"/>"));
        assertTrue(found, found.contains("violationThreshold=\"95.0\""));
    }
}
