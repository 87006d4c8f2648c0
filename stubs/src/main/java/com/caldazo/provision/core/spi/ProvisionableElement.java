/*
 * Stand-in for the platform's ProvisionableElement: a cursor on an XML element being written.
 */
package com.caldazo.provision.core.spi;

import org.xml.sax.SAXException;

public interface ProvisionableElement {

    /** Opens a child element and returns it. */
    ProvisionableElement startElement(String name) throws SAXException;

    /** Adds an attribute to this element; a null value is not written. */
    void attribute(String name, String value) throws SAXException;

    /** Closes this element. */
    void endElement() throws SAXException;
}
