/*
 * Stand-in for the platform server's part in hosting the KQI model service and the SLO service:
 * it creates the services over the database stand-in as the server would when it loads them, runs
 * one provisioning request document through the agent named on the command line and prints the
 * response document.
 */
package com.caldazo.server;

import com.caldazo.persist.server.PersistentServer;
import com.caldazo.provision.core.agent.spi.service.ProvisioningStatus;
import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.caldazo.service.registrar.SessionRegistrar;
import com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor.SimpleModelServiceProcessor;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sqm.data.type.service.session.DSTManager;
import com.ibm.sa.sqm.slo.service.session.SloSessionRemoteManager;

import java.nio.file.Files;
import java.nio.file.Path;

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
     * Usage: ServiceHost agent requestFile [userName]. The user name defaults to the system
     * property sqm.user, else the operating system user.
     */
    public static void main(String[] args) throws Exception {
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
}
