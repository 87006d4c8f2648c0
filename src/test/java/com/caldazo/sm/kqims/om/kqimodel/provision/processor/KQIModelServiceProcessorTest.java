/*
 * Sends batches of createSimpleKQIModel and updateSimpleKQIModel requests through the simple model
 * agent and checks what KQIModelServiceProcessor made of them, both in the response text and in
 * the stored models. The rollup helper builds a model whose body is a rollup element with the
 * given order and levels, and paths renders the stored rollup level ids as nested lists, one inner
 * list per path. Several models go in one request, so a failing entry must mark only itself.
 * Successes are counted by splitting the response on the status marker.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.processor;

import static com.caldazo.server.HostFixture.provision;
import static com.caldazo.server.HostFixture.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldazo.server.HostFixture;
import com.caldazo.server.ServiceHost;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelContent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules KQIModelServiceProcessor applies to simple model requests: rollup paths per order,
 * unit and operator mapping, percentage thresholds. Level ids: Cell CELL 1, BSC 2, ALL 3;
 * CellService CELL_SERVICE 21, BSC_SERVICE 22, CELL_GROUP 23, BSC_GROUP 24, ALL_ALL 25.
 */
public class KQIModelServiceProcessorTest {

    /**
     * Fixed KPI payload added to every created model so each has a computation.
     */
    private static final String KPI = "<kpi contextName='c' processBlock='p' expression='x' resourceVariable='r'/>";

    @Before
    public void clear() throws Exception {
        HostFixture.clear();
    }

    private static String create(String name, String attributes, String body) {
        return "<createSimpleKQIModel><simpleKQIModel datasourceType='DS1' " + attributes + "><key name='" + name
                + "'/>" + KPI + body + "</simpleKQIModel></createSimpleKQIModel>";
    }

    private static String rollup(String name, String type, String order, String... levels) {
        // A null order leaves out the order attribute, which is how the default order is
        // exercised.
        StringBuilder s = new StringBuilder("<rollup" + (order == null ? "" : " order='" + order + "'") + ">");
        for (String level : levels) {
            s.append("<rollupLevel name='").append(level).append("'/>");
        }
        // unit='number' keeps the percent rules out, so only rollup handling varies.
        return create(name, "resourceType='" + type + "' unit='number'", s + "</rollup>");
    }

    private static String run(String... services) throws Exception {
        return provision(ServiceHost.SIMPLE_MODEL_AGENT, request(String.join("", services)));
    }

    private static KqiModelContent stored(String name) throws Exception {
        return HostFixture.host().getKqiServer().findKqiModel(name);
    }

    private static String paths(String name) throws Exception {
        // Shown with deepToString, so [[22, 24], [23]] means two paths: BSC_SERVICE to BSC_GROUP,
        // and CELL_GROUP alone.
        return Arrays.deepToString(stored(name).extractRollupComputation().getRollupLevelIds());
    }

    @Test
    public void rollupPathsFollowTheOrder() throws Exception {
        String r = run(rollup("DEF", "CellService", null),
                rollup("DEFL", "CellService", null, "CELL_GROUP", "BSC_SERVICE", "BSC_GROUP"),
                rollup("FIRST", "CellService", "first"),
                rollup("LAST", "CellService", "last"),
                rollup("FIRSTL", "CellService", "first", "BSC_SERVICE", "ALL_ALL"),
                rollup("LIST", "CellService", "list", "BSC_SERVICE", "CELL_GROUP", "BSC_GROUP"),
                rollup("CHAIN", "CellService", "list", "BSC_SERVICE", "BSC_GROUP", "ALL_ALL"),
                rollup("PLAIN", "Cell", "list", "ALL", "BSC"),
                create("BASE", "resourceType='CellService' unit='number' rollup='BSC_SERVICE'", "<rollup/>"),
                rollup("TRIPLE", "Triple", null));
        // The count is the number of pieces minus one; split without a negative limit drops
        // trailing empty pieces, so this relies on text following the last marker.
        assertEquals(r, 10, r.split("status=\"success\"").length - 1);
        // With no order and no levels, CellService gets every level above CELL_SERVICE as two
        // paths: 22 to 24 to 25, and 23 alone.
        assertEquals("[[22, 24, 25], [23]]", paths("DEF"));
        // Naming levels keeps the default two paths but drops ALL_ALL, which was not named.
        assertEquals("[[22, 24], [23]]", paths("DEFL"));
        // first and last give one path each, first from BSC_SERVICE 22 and last from CELL_GROUP
        // 23, both ending at ALL_ALL 25.
        assertEquals("[[22, 25]]", paths("FIRST"));
        assertEquals("[[23, 25]]", paths("LAST"));
        assertEquals("[[22, 25]]", paths("FIRSTL"));
        // With list, levels are taken in the order named: 22 does not lead to 23, so CELL_GROUP
        // starts a second path that BSC_GROUP 24 then extends.
        assertEquals("[[22], [23, 24]]", paths("LIST"));
        // Here each named level follows the one before, giving a single path 22, 24, 25.
        assertEquals("[[22, 24, 25]]", paths("CHAIN"));
        // For Cell, naming ALL before BSC is still expected as the single path BSC 2 then ALL 3.
        assertEquals("[[2, 3]]", paths("PLAIN"));
        // A base rollup of BSC_SERVICE 22 makes paths start above it, leaving BSC_GROUP 24 to
        // ALL_ALL 25.
        assertEquals("[[24, 25]]", paths("BASE"));
        // Band (three levels among the targets) is compared before Class (two) and Area (one)
        assertEquals("[[72, 74, 75], [73]]", paths("TRIPLE"));
        // an update names no resource type: the stored model's type is used
        r = run("<updateSimpleKQIModel><simpleKQIModel><key name='DEF'/><rollup order='list'>"
                + "<rollupLevel name='CELL_GROUP'/><rollupLevel name='BSC_GROUP'/><rollupLevel name='BSC_SERVICE'/>"
                + "</rollup></simpleKQIModel></updateSimpleKQIModel>");
        assertTrue(r, r.contains("status=\"success\""));
        // The new list CELL_GROUP, BSC_GROUP, BSC_SERVICE gives 23 to 24 as one path and 22 as a
        // second.
        assertEquals("[[23, 24], [22]]", paths("DEF"));
        // and its base level
        r = run("<updateSimpleKQIModel><simpleKQIModel><key name='BASE'/><rollup/></simpleKQIModel></updateSimpleKQIModel>");
        assertTrue(r, r.contains("status=\"success\""));
        // An empty rollup on update keeps the stored base level, so the paths are unchanged.
        assertEquals("[[24, 25]]", paths("BASE"));
    }

    @Test
    public void rollupsAgainstTheRulesFail() throws Exception {
        String r = run(rollup("F", "CellService", "first", "BSC_GROUP"),
                rollup("L", "CellService", "last", "BSC_GROUP"),
                rollup("N", "CellService", "list"),
                create("T", "resourceType='Cell' unit='number' rollup='ALL'", "<rollup/>"),
                create("C", "resourceType='CellService' unit='number' rollup='ALL_ALL'", "<rollup order='first'/>"),
                create("V", "resourceType='Cell' unit='number'", "<rollup value='None'/>"),
                create("B", "resourceType='Cell' unit='number' rollup='TOP'", ""));
        // All seven entries must fail; a single success would show a rule that let one through.
        assertEquals(r, 0, r.split("status=\"success\"").length - 1);
        // The ALL message is matched with its closing quote so it cannot be satisfied by the
        // ALL_ALL message, which starts with the same words.
        for (String message : new String[] { "BSC_GROUP does not correspond order type - first",
                "BSC_GROUP does not correspond order type - last", "No rollup list specified",
                "Rollup is not possible for rollup level: ALL\"", "Rollup is not possible for rollup level: ALL_ALL",
                "Invalid value formula", "Could not find base rollup level: TOP" }) {
            assertTrue(message + " in " + r, r.contains(message));
        }
    }

    @Test
    public void unitsOperatorsAndPercentThresholds() throws Exception {
        // P and N are meant to succeed; U has both an unknown unit and an unknown operator, and W
        // gives violationThreshold and operator without warningThreshold.
        String r = run(create("P", "resourceType='Cell' unit='percent'",
                        "<thresholdInfo warningThreshold='98' violationThreshold='95' operator='lt'/>"),
                create("N", "resourceType='Cell' unit='number'",
                        "<thresholdInfo warningThreshold='3' violationThreshold='95' operator='&lt;='/>"),
                create("U", "resourceType='Cell' unit='furlongs'",
                        "<thresholdInfo warningThreshold='1' violationThreshold='2' operator='about'/>"),
                create("W", "resourceType='Cell' unit='number'", "<thresholdInfo violationThreshold='2' operator='gt'/>"));
        assertEquals(r, 2, r.split("status=\"success\"").length - 1);
        // The percent threshold 95 is echoed as 95.0 while warning 98 stays as given, and lt is
        // written as the escaped less-than sign.
        assertTrue(r, r.contains("violationThreshold=\"95.0\" warningThreshold=\"98\" operator=\"&lt;\""));
        assertTrue(r, r.contains("Unsupported KQI Unit furlongs") && r.contains("Unsupported KQI Operator about"));
        assertTrue(r, r.contains("Object contract information Error"));
        KqiModelContent p = stored("P");
        // Stored for P: unit 4 for percent, violation 95 kept as the fraction 0.95, warning 98
        // unscaled, operator lt as 1, and contractable set.
        assertEquals(Arrays.asList(4, 0.95, 98, 1, true),
                Arrays.asList(p.getUnit(), p.getViolationThreshold(), p.getWarningLevel(), p.getOperator(), p.isContractable()));
        KqiModelContent n = stored("N");
        // With unit number the same 95 is stored unscaled as 95.0, and &lt;= maps to operator 2.
        assertEquals(Arrays.asList(0, 95.0, 2), Arrays.asList(n.getUnit(), n.getViolationThreshold(), n.getOperator()));
        r = run("<updateSimpleKQIModel><simpleKQIModel unit='percent'><key name='N'/>"
                + "<thresholdInfo warningThreshold='5' violationThreshold='90' operator='ge'/></simpleKQIModel></updateSimpleKQIModel>");
        n = stored("N");
        // Switching N to percent on update scales 90 to 0.9 and maps ge to operator 4.
        assertEquals(r, Arrays.asList(4, 0.9, 4), Arrays.asList(n.getUnit(), n.getViolationThreshold(), n.getOperator()));
    }
}
