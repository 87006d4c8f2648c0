/*
 * Stand-in for the platform's rollup level: one level of a resource type's rollup hierarchy. A level
 * of a composite type has one base level per base type; it lies above another level of the same type
 * when each of its base levels is the same as or above the other's, and one is strictly above.
 * Other levels are ordered by their level number (100 is the "all" level).
 */
package com.caldazo.sm.rm.dom.type.support;

public class RollupLevel implements Comparable<RollupLevel> {

    private final int id;
    private final String typeId;
    private final String name;
    private final int level;
    private RollupLevel[] baseLevels;

    /**
     * @param id the global level id
     * @param typeId the id of the resource type the level belongs to
     * @param name the level name
     * @param level the height of the level in the hierarchy
     */
    public RollupLevel(int id, String typeId, String name, int level) {
        this.id = id;
        this.typeId = typeId;
        this.name = name;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The base levels of a composite type's level, in base-type order; null for other levels.
     */
    public RollupLevel[] getBaseLevels() {
        return baseLevels;
    }

    public void setBaseLevels(RollupLevel[] baseLevels) {
        this.baseLevels = baseLevels;
    }

    /**
     * True when this level is strictly higher than the other in the same hierarchy.
     */
    public boolean isAbove(RollupLevel other) {
        return other != null && other.isBelow(this);
    }

    /**
     * True when this level is strictly lower than the other in the same hierarchy.
     */
    public boolean isBelow(RollupLevel other) {
        if (other == null || !typeId.equals(other.typeId) || id == other.id) {
            return false;
        }
        if (baseLevels == null || other.baseLevels == null) {
            return level < other.level;
        }
        boolean below = false;
        for (int i = 0; i < baseLevels.length; i++) {
            if (baseLevels[i].isBelow(other.baseLevels[i])) {
                below = true;
            } else if (baseLevels[i].id != other.baseLevels[i].id) {
                return false;
            }
        }
        return below;
    }

    /**
     * Lower levels first: by level number, then by id.
     */
    public int compareTo(RollupLevel other) {
        int c = Integer.compare(level, other.level);
        return c != 0 ? c : Integer.compare(id, other.id);
    }
}
