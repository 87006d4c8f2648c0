/*
 * Stand-in for the platform's element handler: the processor's SAX parse hands each element that
 * a registered handler matches by name to that handler's start and end.
 */
package com.caldazo.provision.core.agent.processor;

import org.xml.sax.Attributes;

public abstract class XMLElementHandler {

    private final String element;

    protected XMLElementHandler(String element) {
        this.element = element;
    }

    /** The name of the element this handler matches. */
    public String getElement() {
        return element;
    }

    /** Called at the element's start. */
    public void start(AbstractServiceProcessor processor, String element, Attributes attributes)
            throws Exception {
    }

    /** Called at the element's end. */
    public void end(AbstractServiceProcessor processor) throws Exception {
    }
}
