/*
 * Stand-in for the platform's resource-type cache: on first use it reads the resource types
 * (sa_res_restype) and their rollup levels (sa_res_rolluplevel) from the database and then answers
 * lookups by name, by key or id, and levels by their global id. Lookups return null when nothing
 * matches.
 */
package com.caldazo.sm.rm.cache;

import com.caldazo.om.common.EntityKey;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.sm.rm.cache.spi.CachedResourceType;
import com.caldazo.sm.rm.dom.type.ResourceTypeKey;
import com.caldazo.sm.rm.dom.type.ResourceTypeValue;
import com.caldazo.sm.rm.dom.type.support.RollupLevel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RTCache {

    private static RTCache instance;

    private final Map<String, Type> byName = new LinkedHashMap<String, Type>();
    private final Map<String, Type> byId = new HashMap<String, Type>();
    private final Map<Integer, RollupLevel> levels = new HashMap<Integer, RollupLevel>();

    /**
     * Returns the cache, loading it from the database on first use.
     */
    public static synchronized RTCache getInstance() {
        if (instance == null) {
            try {
                instance = new RTCache(new PersistentServer());
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot load the resource types", e);
            }
        }
        return instance;
    }

    private RTCache(PersistentServer server) throws SQLException {
        Map<Type, String> baseTypes = new HashMap<Type, String>();
        Map<RollupLevel, String> baseLevels = new HashMap<RollupLevel, String>();
        PersistentPeer peer = server.getPersistentPeer();
        try (Statement s = peer.getConnection().createStatement()) {
            try (ResultSet rs = s.executeQuery(
                    "SELECT pkuid, userlabel, typekind, basetypes FROM sa_res_restype ORDER BY userlabel")) {
                while (rs.next()) {
                    Type t = new Type(rs.getString(1), rs.getString(2),
                            ResourceTypeValue.Type.valueOf(rs.getString(3).trim().toUpperCase()));
                    byName.put(t.name, t);
                    byId.put(t.id, t);
                    baseTypes.put(t, rs.getString(4));
                }
            }
            try (ResultSet rs = s.executeQuery(
                    "SELECT id, restype_fk, name, levelnum, baselevels FROM sa_res_rolluplevel ORDER BY levelnum, id")) {
                while (rs.next()) {
                    RollupLevel l = new RollupLevel(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4));
                    levels.put(l.getId(), l);
                    byId.get(rs.getString(2)).levels.add(l);
                    baseLevels.put(l, rs.getString(5));
                }
            }
        } finally {
            peer.release();
        }
        for (Map.Entry<Type, String> e : baseTypes.entrySet()) {
            for (String id : ids(e.getValue())) {
                e.getKey().baseTypes.add(byId.get(id));
            }
        }
        for (Map.Entry<RollupLevel, String> e : baseLevels.entrySet()) {
            if (e.getValue() != null) {
                List<RollupLevel> base = new ArrayList<RollupLevel>();
                for (String id : ids(e.getValue())) {
                    base.add(levels.get(Integer.valueOf(id)));
                }
                e.getKey().setBaseLevels(base.toArray(new RollupLevel[base.size()]));
            }
        }
    }

    /** The ids of a comma-separated list column (none for NULL). */
    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<String>();
        if (list != null) {
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** The type with that name. */
    public CachedResourceType getResourceType(String name) {
        return byName.get(name);
    }

    /** The type with that key. */
    public CachedResourceType getResourceType(EntityKey key) {
        return key == null ? null : byId.get(String.valueOf(key.getPrimaryKey()));
    }

    /** The type with that id (a model's RESOURCETYPE_FK). */
    public CachedResourceType getResourceTypeById(String id) {
        return byId.get(id);
    }

    /** The level with that global id, of any type. */
    public RollupLevel getRollupLevel(int id) {
        return levels.get(id);
    }

    /** The names of all types, ordered by name. */
    public Collection<String> getTypeNames() {
        return Collections.unmodifiableCollection(byName.keySet());
    }

    private static final class Type implements CachedResourceType {

        private final String id;
        private final String name;
        private final ResourceTypeValue.Type type;
        private final List<CachedResourceType> baseTypes = new ArrayList<CachedResourceType>();
        private final List<RollupLevel> levels = new ArrayList<RollupLevel>();

        Type(String id, String name, ResourceTypeValue.Type type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        public EntityKey getKey() {
            return new ResourceTypeKey(id);
        }

        public String getName() {
            return name;
        }

        public RollupLevel[] getLevels() {
            return levels.toArray(new RollupLevel[levels.size()]);
        }

        public CachedResourceType[] getBaseTypes() {
            return baseTypes.toArray(new CachedResourceType[baseTypes.size()]);
        }

        public ResourceTypeValue.Type getType() {
            return type;
        }

        public RollupLevel findRollupLevel(int id) {
            for (RollupLevel l : levels) {
                if (l.getId() == id) {
                    return l;
                }
            }
            return null;
        }
    }
}
