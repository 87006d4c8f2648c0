package com.caldazo.sm.kqims.om.kqimodel.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The tags of a KQI model, by kind.
 */
public class TagList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<TagEnum, List<String>> tags = new EnumMap<TagEnum, List<String>>(TagEnum.class);

    /** Adds one tag of a kind. */
    public void setTag(TagEnum kind, String tag) {
        // Appends, keeping duplicates and insertion order.
        tags.computeIfAbsent(kind, k -> new ArrayList<String>()).add(tag);
    }

    /** Replaces the tags of a kind. */
    public void setTag(TagEnum kind, String[] newTags) {
        // Copies the array, so later changes to it do not reach the tags.
        tags.put(kind, new ArrayList<String>(Arrays.asList(newTags)));
    }

    /** Returns the tags of a kind; an empty array when there are none. */
    public String[] getTags(TagEnum kind) {
        List<String> list = tags.get(kind);
        // A new array on each call; changing it leaves the tags unchanged.
        return list == null ? new String[0] : list.toArray(new String[list.size()]);
    }
}
