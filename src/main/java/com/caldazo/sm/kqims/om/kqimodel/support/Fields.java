package com.caldazo.sm.kqims.om.kqimodel.support;

import com.caldazo.om.exceptions.OMIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * The string form shared by the marshalled support values: each field is written as its length,
 * ':' and its text ("5:hello"), a null field as "-", so any text round-trips.
 */
final class Fields {

    private Fields() {
    }

    /** Joins the string forms of the fields (null stays null). */
    static String join(Object... fields) {
        StringBuilder b = new StringBuilder();
        for (Object f : fields) {
            if (f == null) {
                b.append('-');
            } else {
                String s = f.toString();
                // The length prefix lets the text hold ':' and '-'; join("ab", null, 3) gives
                // "2:ab-1:3".
                b.append(s.length()).append(':').append(s);
            }
        }
        return b.toString();
    }

    /** Splits a string written by join. */
    static List<String> split(String s) throws OMIllegalArgumentException {
        List<String> fields = new ArrayList<String>();
        try {
            int i = 0;
            while (i < s.length()) {
                // Text fields always start with a digit, so a lone '-' marks null.
                if (s.charAt(i) == '-') {
                    fields.add(null);
                    i++;
                } else {
                    int colon = s.indexOf(':', i);
                    // A missing colon or a length past the end throws here and is reported as
                    // malformed.
                    int end = colon + 1 + Integer.parseInt(s.substring(i, colon));
                    fields.add(s.substring(colon + 1, end));
                    i = end;
                }
            }
        } catch (RuntimeException e) {
            throw new OMIllegalArgumentException("Malformed marshalled value: " + s);
        }
        return fields;
    }
}
