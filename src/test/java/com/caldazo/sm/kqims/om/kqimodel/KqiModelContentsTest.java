/*
 * Stores simple and combined KQI model contents in the host's KQI server, renders the stored copy
 * to XML through a ResponseGenerator, and externalizes contents to bytes and back. The storedXml
 * helper reads the model back by name before writing it, so assertions see what the store kept
 * rather than the object that was built. The externalized and readBack helpers work as a pair:
 * bytes written by one are read into a fresh empty content by the other, and writing that copy
 * again must give identical bytes. Each test starts from a cleared fixture, so fixed names such as
 * C1 or S1 do not collide.
 */
package com.caldazo.sm.kqims.om.kqimodel;

import static com.caldazo.server.HostFixture.combinedModel;
import static com.caldazo.server.HostFixture.computation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldazo.provision.core.agent.processor.ResponseGenerator;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.server.HostFixture;
import com.caldazo.server.ServiceHost;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.kqims.om.kqimodel.support.CalculationMethod;
import com.caldazo.sm.kqims.om.kqimodel.support.WindowType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Stored simple and combined models written as XML and externalized.
 */
public class KqiModelContentsTest {

    /**
     * Fetched again after every clear, so each test talks to the server of the freshly cleared
     * host.
     */
    private KqiModelMultiManagementSessionServant server;

    @Before
    public void clear() throws Exception {
        // Clearing must come before the server lookup, because the tests store models under fixed
        // names and rely on an empty store.
        HostFixture.clear();
        server = HostFixture.host().getKqiServer();
    }

    /** The model stored and read back, written as XML. */
    private String storedXml(KqiModelContent model) throws Exception {
        // The model is created first; findKqiModel then returns the copy the store holds under
        // that name, and that copy, not the argument, is rendered.
        server.createEntityByValue(model);
        ResponseGenerator generator = new ResponseGenerator();
        generator.writeSuccessResponse(new ProvisioningService("write", 0), server.findKqiModel(model.getModelName()));
        // The text is the whole success response with the model inside it, which is why the tests
        // match fragments with contains.
        return generator.getResponse();
    }

    private static byte[] externalized(Externalizable model) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources flushes ObjectOutputStream's block-data buffer;
        // taking the bytes before the close could miss the last fields written.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // writeExternal is called directly rather than writeObject, so the bytes hold the
            // stream header and only what the class itself writes.
            model.writeExternal(out);
        }
        return bytes.toByteArray();
    }

    /**
     * Fills the given empty instance in place and returns it, so the caller chooses the concrete
     * type; the bytes must come from externalized for readExternal to meet the same field order.
     */
    private static <T extends Externalizable> T readBack(byte[] bytes, T model) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            model.readExternal(in);
        }
        return model;
    }

    private static SimpleKqiModelContent simpleModel(double violation) throws Exception {
        SimpleKqiModelContent model = new SimpleKqiModelContent(SimpleKqiModelContent.myDescriptor);
        // The name embeds the threshold, so 0.25 gives model S0.25 and 1.0 gives S1.0.
        model.setModelName("S" + violation);
        model.setResourceType_FK("RT_CELL");
        model.setResourceTypeName("Cell");
        model.setDataSourceType("DS1");
        // Unit 4 is the value the processor tests read back for unit='percent', which is why
        // thresholds from this helper are rendered scaled.
        model.setUnit(4);
        model.setContractable(true);
        model.setViolationThreshold(violation);
        model.setFormulaName("Mean");
        model.setInputs("CSR");
        model.setWindowSize(5);
        return model;
    }

    @Test
    public void writesStoredCombinedModel() throws Exception {
        String xml = storedXml(combinedModel("C1"));
        assertTrue(xml, xml.contains("<combinedKQIModel resourceType=\"Cell\" rollup=\"CELL\" category="));
        assertTrue(xml, xml.contains(" unit=\"percent\" package=\"P1\">"));
        assertTrue(xml, xml.contains("<key name=\"C1\"/>"));
        assertTrue(xml, xml.contains("<thresholdInfo violationThreshold=\"90.0\"/>"));
        assertTrue(xml, xml.contains("<periodicComputation formula=\"a/b*100\" windowType=\"sliding\""
                + " periodicity=\"15\" periodicityUnit=\"minute\" windowSize=\"4\">"));
        assertTrue(xml, xml.contains("<parameter name=\"b\" model=\"S2\" weight=\"2.5\" rollup=\"BSC\""
                + " resourceAggregation=\"WMean\" temporalAggregation=\"Max\" isWeight=\"true\"/>"));
        assertTrue(xml, xml.contains("<rollup type=\"combiner\" drilldown=\"true\" order=\"first\" value=\"WMean\""
                + " weight=\"Sum\">"));
        assertTrue(xml, xml.contains("<rollupLevel name=\"BSC\"/>") && xml.contains("<rollupLevel name=\"ALL\"/>"));
    }

    @Test
    public void writesStoredSimpleModel() throws Exception {
        String xml = storedXml(simpleModel(0.25));
        assertTrue(xml, xml.contains("<simpleKQIModel resourceType=\"Cell\" datasourceType=\"DS1\" unit=\"percent\""));
        // A stored threshold of 0.25 with the percent unit is expected as 25.0, that is multiplied
        // by 100.
        assertTrue(xml, xml.contains("<thresholdInfo violationThreshold=\"25.0\"/>"));
        // timeslice is expected as 1 although the helper never sets it.
        assertTrue(xml, xml.contains("<historical input=\"CSR\" window=\"5\" timeslice=\"1\" formula=\"Mean\"/>"));
    }

    @Test
    public void percentThresholdOfOneIsNotScaled() throws Exception {
        CombinedKqiModelContent combined = combinedModel("C1");
        // 1.0 is the edge case: a percent threshold of 1.0 stays 1.0 in the XML instead of
        // becoming 100.0, checked for both the combined and the simple writer.
        combined.setViolationThreshold(1.0);
        assertTrue(storedXml(combined).contains("violationThreshold=\"1.0\""));
        assertTrue(storedXml(simpleModel(1.0)).contains("violationThreshold=\"1.0\""));
    }

    @Test
    public void toDateWindowsAndInstantComputationsWriteNoPeriodOrTemporalAggregation() throws Exception {
        CombinedKqiModelContent toDate = combinedModel("C1");
        // A to-date window type drops periodicity, periodicityUnit and windowSize, so the expected
        // tag closes right after windowType.
        toDate.setWindowType(WindowType.DAY_TO_DATE.getOrdinal());
        assertTrue(storedXml(toDate).contains("<periodicComputation formula=\"a/b*100\" windowType=\"dayToDate\">"));
        CombinedKqiModelContent instant = combinedModel("C2");
        // Switching the calculation method to Instant changes the element name and also drops
        // temporalAggregation from each parameter, as the expected parameter a shows.
        instant.storeCalculationMethod(CalculationMethod.Instant);
        String xml = storedXml(instant);
        assertTrue(xml, xml.contains("<instantComputation formula=\"a/b*100\">"));
        assertTrue(xml, xml.contains("<parameter name=\"a\" model=\"S1\" weight=\"1.0\" rollup=\"CELL\""
                + " resourceAggregation=\"Sum\"/>"));
    }

    @Test
    public void bothContentsSurviveExternalization() throws Exception {
        CombinedKqiModelContent combined = combinedModel("C1");
        // Timeout and instantiation tags are set so the round trip also covers fields the XML
        // tests never touch.
        combined.setTimeout(30);
        combined.setInstantiationTags("gold|vip");
        server.createEntityByValue(combined);
        byte[] bytes = externalized(combined);
        CombinedKqiModelContent copy = readBack(bytes, new CombinedKqiModelContent());
        // Re-externalizing the copy and comparing bytes checks every written field at once,
        // without a getter per field.
        assertArrayEquals(bytes, externalized(copy));
        // computation("a/b*100").marshal() rebuilds the fixture's computation text, so equality
        // shows it survived the round trip.
        assertEquals(computation("a/b*100").marshal(), copy.getComputation());
        assertEquals(CalculationMethod.Periodic, copy.extractCalculationMethod());
        assertEquals(combined.getEntityKey(), copy.getEntityKey());

        // The simple model is created through the provisioning agent from a kpi element rather
        // than with setters, so the round trip covers content filled in by the processor.
        HostFixture.provision(ServiceHost.SIMPLE_MODEL_AGENT, HostFixture.request("<createSimpleKQIModel>"
                + "<simpleKQIModel resourceType='Cell' datasourceType='DS1' unit='percent'><key name='S1'/>"
                + "<kpi contextName='ctx' processBlock='pb' expression='succ/att' resourceVariable='cell'/>"
                + "</simpleKQIModel></createSimpleKQIModel>"));
        SimpleKqiModelContent simple = (SimpleKqiModelContent) server.findKqiModel("S1");
        bytes = externalized(simple);
        SimpleKqiModelContent simpleCopy = readBack(bytes, new SimpleKqiModelContent());
        assertArrayEquals(bytes, externalized(simpleCopy));
        // Besides equal bytes, the persistence info and the data source type read back are
        // compared through their accessors.
        assertEquals(simple.getPersistenceInfo(), simpleCopy.getPersistenceInfo());
        assertEquals("DS1", simpleCopy.extractDataSourceType().toString());
    }
}
