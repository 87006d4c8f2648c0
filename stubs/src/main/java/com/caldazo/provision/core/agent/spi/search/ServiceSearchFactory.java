/*
 * Stand-in for the platform's search factory base: keeps the parameters of the current search
 * (the attributes of the search element) for the subclass that builds the query.
 */
package com.caldazo.provision.core.agent.spi.search;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class ServiceSearchFactory {

    private final Map<String, String> parameters = new HashMap<String, String>();

    public ServiceSearchFactory() {
    }

    /** Stores every attribute by name. */
    public void addSearchParameters(Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            parameters.put(attributes.getQName(i), attributes.getValue(i));
        }
    }

    /** The stored value, or null. */
    public Object getSearchParameter(String name) {
        return parameters.get(name);
    }

    /** Forgets the stored parameters. */
    public void clear() {
        parameters.clear();
    }
}
