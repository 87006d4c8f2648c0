/*
 * Stand-in for the platform's localised resources: the strings of a resource bundle (e.g.
 * "sqm/slo/validation" is sqm/slo/validation.properties on the class path).
 */
package com.caldazo.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalResource {

    private final ResourceBundle bundle;

    public LocalResource(String bundleName) {
        ResourceBundle b = null;
        try {
            b = ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException e) {
            // no bundle: every string is missing
        }
        bundle = b;
    }

    /** The string for the key, or null when there is none. */
    public String loadString(String key) {
        return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
    }
}
