package com.caldazo.sm.kqims.common.support;

import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.sm.kqims.common.interfaces.DataSourceType;

import java.util.Arrays;
import java.util.List;

/**
 * Data source types parsed from a comma-separated list of names.
 */
public class DataSourceTypeImpl implements DataSourceType {

    private final List<String> names;

    /**
     * Parses a comma-separated list such as "A,B".
     *
     * @throws OMIllegalArgumentException if the list or one of its names is empty
     */
    public DataSourceTypeImpl(String dataSourceTypes) throws OMIllegalArgumentException {
        // The limit of -1 keeps trailing empty names, so "A," splits to ["A", ""] and is rejected
        // instead of quietly becoming "A". An empty list splits to [""] and is rejected too. The
        // list from Arrays.asList has a fixed size.
        names = Arrays.asList(dataSourceTypes.split(",", -1));
        for (String name : names) {
            if (name.trim().isEmpty()) {
                throw new OMIllegalArgumentException("Empty data source type in \"" + dataSourceTypes + "\"");
            }
        }
    }

    /** Returns the list as given. */
    @Override
    public String toString() {
        // Names are kept untrimmed, so " A,B" comes back exactly as it was given.
        return String.join(",", names);
    }
}
