package com.caldazo.sm.kqims.om.kqimodel.provision;

import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelContent;

import java.util.Objects;

/**
 * One queued service task: the service, the name of the model it acts on and the model built
 * from the request (null for deletes). Tasks are equal when they name the same model.
 */
public class PendingService {
    private final ProvisioningService service;
    /**
     * The name is mutable but feeds equals and hashCode, so it must not change while the task is
     * in a hashed collection.
     */
    private String name = null;
    private KqiModelContent construct = null;

    public PendingService(ProvisioningService service) {
        this.service = service;
    }

    /** The service of this task. */
    public ProvisioningService getService() {
        return service;
    }

    /** The ordinal of the service of this task. */
    public int getServiceType() {
        // This throws NullPointerException when the task was built with a null service.
        return service.getOrdinal();
    }

    /** The name of the model this task acts on. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The model built from the request, or null. */
    public KqiModelContent getConstruct() {
        return construct;
    }

    public void setConstruct(KqiModelContent construct) {
        this.construct = construct;
    }

    @Override
    public boolean equals(Object o) {
        // Only the model name counts: the service and construct are ignored. A create and a delete
        // of the same model are therefore equal, and a Set keeps just one of them. Two tasks with
        // null names are equal.
        return o instanceof PendingService && Objects.equals(name, ((PendingService) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
