/*
 * Stand-in for the platform's client service: a named service of the client host, found through the
 * ServiceManager.
 */
package com.caldazo.gui.service;

public abstract class GenericService {

    private String serviceName;
    private String description;

    public void setServiceName(String name) {
        serviceName = name;
    }

    public void setDescription(String text) {
        description = text;
    }
}
