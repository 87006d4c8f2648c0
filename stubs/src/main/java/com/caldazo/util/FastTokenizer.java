/*
 * Stand-in for the platform's tokenizer: splits a string on a delimiter, keeping empty fields
 * ("a;;b" gives "a", "", "b"; "" gives no field).
 */
package com.caldazo.util;

import java.util.ArrayList;

public class FastTokenizer {

    private String delimiter;

    public FastTokenizer(String delimiter) {
        this.delimiter = delimiter;
    }

    /** Changes the delimiter for later parse() calls. */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /** Returns the fields of s. */
    public ArrayList<String> parse(String s) {
        ArrayList<String> fields = new ArrayList<String>();
        if (s.isEmpty()) {
            return fields;
        }
        int start = 0;
        for (int end = s.indexOf(delimiter); end >= 0; end = s.indexOf(delimiter, start)) {
            fields.add(s.substring(start, end));
            start = end + delimiter.length();
        }
        fields.add(s.substring(start));
        return fields;
    }
}
