/*
 * Stand-in for the platform server's part in hosting the KQI model service and the SLO service:
 * it creates the services over the database stand-in as the server would when it loads them, runs
 * one provisioning request document through the agent named on the command line and prints the
 * response document.
 */
package com.caldazo.server;

import com.caldazo.gui.service.ServiceManager;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.provision.core.agent.spi.service.ProvisioningStatus;
import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.caldazo.service.registrar.SessionRegistrar;
import com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor.SimpleModelServiceProcessor;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.kqims.om.kqimodel.support.RollupFormula;
import com.caldazo.sm.kqims.service.kqimodel.ui.CachedKQIModel;
import com.caldazo.sm.kqims.service.kqimodel.ui.KQICacheService;
import com.caldazo.sm.kqims.service.kqimodel.ui.KQIModelService;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sqm.data.type.service.session.DSTManager;
import com.ibm.sa.sqm.slo.service.session.SloSessionRemoteManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

public final class ServiceHost {

    /** The agent that provisions simple KQI models. */
    public static final String SIMPLE_MODEL_AGENT = "simpleKqiModel";

    /** The agent that provisions SLOs. */
    public static final String SLO_AGENT = "sqmSloAgent";

    private final KqiModelMultiManagementSessionServant kqiServer;
    private final SloSessionRemoteManager sloSession;

    public ServiceHost() throws Exception {
        RTCache.getInstance();
        SessionRegistrar.getSessionRegistrar().registerSession("ds.type", "default",
                new DSTManager(new PersistentServer()));
        kqiServer = new KqiModelMultiManagementSessionServant();
        sloSession = new SloSessionRemoteManager(kqiServer);
    }

    public KqiModelMultiManagementSessionServant getKqiServer() {
        return kqiServer;
    }

    public SloSessionRemoteManager getSloSession() {
        return sloSession;
    }

    /**
     * Runs one request document through an agent and returns its status.
     */
    public ProvisioningStatus provision(String agent, ProvisioningRequest request) throws Exception {
        if (SIMPLE_MODEL_AGENT.equals(agent)) {
            return new SimpleModelServiceProcessor(request, kqiServer).process();
        }
        if (SLO_AGENT.equals(agent)) {
            return sloSession.provision(request, null);
        }
        throw new IllegalArgumentException("Unknown provisioning agent: " + agent);
    }

    /**
     * Usage: ServiceHost agent requestFile [userName], or ServiceHost client requestFile... for
     * the client host's part. The user name defaults to the system property sqm.user, else the
     * operating system user.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "client".equals(args[0])) {
            client(args);
            return;
        }
        if (args.length < 2) {
            System.err.println("usage: provision " + SIMPLE_MODEL_AGENT + "|" + SLO_AGENT
                    + " request.xml [userName]");
            System.exit(2);
        }
        String user = args.length > 2 ? args[2]
                : System.getProperty("sqm.user", System.getProperty("user.name"));
        String document = Files.readString(Path.of(args[1]));
        ProvisioningStatus status = new ServiceHost().provision(args[0], new ProvisioningRequest(user, document));
        System.out.println(status.getResponse());
    }

    /**
     * The client host's part: registers the KQI model service and the cache, activates the cache
     * and prints it, then provisions each request file through the simple model agent and prints
     * the response and the cache again.
     */
    private static void client(String[] args) throws Exception {
        ServiceHost host = new ServiceHost();
        ServiceManager manager = ServiceManager.getServiceManager();
        manager.registerService(new KQIModelService());
        KQICacheService cache = new KQICacheService();
        manager.registerService(cache);
        System.out.println("activate: " + cache.activate());
        printCache(cache);
        for (int i = 1; i < args.length; i++) {
            String document = Files.readString(Path.of(args[i]));
            System.out.println("== " + args[i] + "\n" + host.provision(SIMPLE_MODEL_AGENT,
                    new ProvisioningRequest(System.getProperty("sqm.user", System.getProperty("user.name")), document)).getResponse());
            printCache(cache);
        }
    }

    private static void printCache(KQICacheService cache) {
        System.out.println("cache: " + cache.getKQIModelCount() + " models");
        for (String category : cache.getCategories()) {
            System.out.println(" " + category);
            for (CachedKQIModel m : cache.getCachedKQIModels(category)) {
                RollupFormula f = m.getRollupFormula();
                Set<Integer> levels = new TreeSet<Integer>(Set.of(m.getRollupLevel()));
                for (int id : f == null ? new int[0] : f.getDistinctRollupLevelIds()) levels.add(id);
                StringBuilder drilldown = new StringBuilder();
                for (int id : levels) drilldown.append(" ").append(id).append("=").append(m.isHasDrilldown(id));
                System.out.println("  " + m.getModelName() + (m.isCombined() ? " combined" : " simple")
                        + (m.isPeriodic() ? " periodic" : "") + (m.isRollupOnly() ? " rollupOnly" : "")
                        + " violation=" + m.getViolation() + " warning=" + m.getWarningLevel()
                        + " weightUnit=" + m.getWeightUnitString()
                        + " rollup=" + (f == null ? "-" : f.marshal()) + " drilldown:" + drilldown);
            }
        }
    }
}
