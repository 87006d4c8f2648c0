/*
 * Stand-in for the platform's ProvisioningRequest: one request document and the user who sent it.
 */
package com.caldazo.provision.core.spi;

import java.io.Serializable;

public class ProvisioningRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userName;
    private final String document;

    public ProvisioningRequest(String userName, String document) {
        this.userName = userName;
        this.document = document;
    }

    public String getUserName() {
        return userName;
    }

    /** The request XML document. */
    public String getDocument() {
        return document;
    }
}
