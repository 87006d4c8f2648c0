/*
 * Stand-in for the platform's client service manager: the client host registers its services here
 * and they find each other by class.
 */
package com.caldazo.gui.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServiceManager {

    private static final ServiceManager MANAGER = new ServiceManager();

    private final List<GenericService> services = new CopyOnWriteArrayList<GenericService>();

    public static ServiceManager getServiceManager() {
        return MANAGER;
    }

    /** Registers a service. */
    public void registerService(GenericService service) {
        services.add(service);
    }

    /** The registered service of that class (or a subclass), or null. */
    public Object lookupService(Class<?> serviceClass) {
        for (GenericService s : services) {
            if (serviceClass.isInstance(s)) {
                return s;
            }
        }
        return null;
    }
}
