/*
 * Stand-in for the platform's Provisionable: an object that a provisioning response can write.
 */
package com.caldazo.provision.core.spi;

import org.xml.sax.SAXException;

public interface Provisionable {

    /**
     * Writes this object as a child element of parent.
     */
    void appendXML(ProvisionableElement parent) throws SAXException;
}
