package com.caldazo.sm.kqims.om.kqimodel.sessions;

import com.caldazo.om.common.EntityKey;
import com.caldazo.om.common.EntityValueIterator;
import com.caldazo.om.common.QueryValue;
import com.caldazo.om.events.Event;
import com.caldazo.om.exceptions.DuplicateKeyException;
import com.caldazo.om.exceptions.OMException;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.persist.filter.FilterBuilder;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.service.ServerDN;
import com.caldazo.sm.kqims.om.kqi.pdm.KQIPersistenceManager;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelKey;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.sessions.query.KMQueryValue;
import com.caldazo.sm.kqims.om.kqimodel.support.CombinedComputation;
import com.caldazo.sm.kqims.om.kqimodel.support.ComputationParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The KQI model store over the database. Simple models are rows of sa_kqi_simplemodel, combined
 * models rows of sa_kqi_combmodel, one per model name (unique over both tables). A row holds the
 * model's own externalized form, plus copies of the attributes searches filter on. Every change
 * is committed on its own connection and then sent as an Event ("Create", "Update", "Delete")
 * carrying the model to the listeners.
 */
public class KqiModelMultiManagementSessionServant implements KqiModelMultiManagementSession {

    /**
     * These values are also the KMQueryValue entity types that decide which table search reads.
     */
    private static final String SIMPLE = "SimpleKqiModel";
    private static final String COMBINED = "CombinedKqiModel";
    /** The bean attributes copied to columns of the same name, after RESOURCETYPE_FK, DATASOURCETYPE (simple only) and CATEGORY. */
    private static final List<String> FILTER_ATTRIBUTES = Arrays.asList("KPI", "TEMPLATEMODELNAME", "COMBINABLE",
            "CONTRACTABLE", "PACKAGENAME");

    private static KqiModelMultiManagementSessionServant instance = null;

    /**
     * Listeners may be added while an event is being sent. One added during fire does not receive
     * the event in progress.
     */
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<Consumer<Event>>();

    /**
     * Creates the store; it becomes the one getInstance returns.
     */
    public KqiModelMultiManagementSessionServant() {
        // Locks the same class monitor as the static synchronized getInstance. Every new servant
        // replaces the one that getInstance returns.
        synchronized (KqiModelMultiManagementSessionServant.class) {
            instance = this;
        }
    }

    /**
     * Returns the store last created, creating one if there is none yet.
     */
    public static synchronized KqiModelMultiManagementSessionServant getInstance() {
        // The constructor stores itself in instance, so the result of new is not needed here.
        if (instance == null) new KqiModelMultiManagementSessionServant();
        return instance;
    }

    /**
     * Sends every later model change to the listener.
     */
    public void addEventListener(Consumer<Event> listener) {
        listeners.add(listener);
    }

    /**
     * Returns the model of that name, simple or combined, or null if there is none.
     */
    public KqiModelContent findKqiModel(String modelName) throws OMException {
        if (modelName == null || modelName.trim().length() == 0)
            throw new OMIllegalArgumentException("No KQI model name given");
        // Names are unique over both tables, so the map holds at most one model.
        Map<String, KqiModelContent> found = findKqiModels(Collections.singletonList(modelName));
        return found.isEmpty() ? null : found.values().iterator().next();
    }

    /**
     * Returns the models of those names that exist, by name, in a map the caller may change.
     */
    public Map<String, KqiModelContent> findKqiModels(List<String> modelNames) throws OMException {
        Map<String, KqiModelContent> models = new HashMap<String, KqiModelContent>();
        // Works on a copy, so the caller's list is left alone. Null names are dropped, and with
        // none left no query runs.
        List<String> names = new ArrayList<String>(modelNames);
        names.removeAll(Collections.singleton(null));
        if (names.isEmpty()) return models;
        KMQueryValue query = new KMQueryValue();
        query.setModelNames(names);
        // Duplicate names, or a name present in both tables, collapse into one entry; the later
        // row wins.
        for (KqiModelContent model : search(query)) models.put(model.getModelName(), model);
        return models;
    }

    /**
     * Runs a KMQueryValue: its entity type ("SimpleKqiModel" or "CombinedKqiModel") chooses the
     * table, none searches both. The options are not used.
     */
    public EntityValueIterator searchEntityValues(QueryValue query, Object options) throws OMException {
        if (!(query instanceof KMQueryValue)) throw new OMIllegalArgumentException("Not a KQI model query: " + query);
        // All rows are read and the peer is released before the iterator is returned. Iterating
        // touches no connection.
        final Iterator<KqiModelContent> models = search((KMQueryValue) query).iterator();
        return new EntityValueIterator() {
            public boolean hasNext() {
                return models.hasNext();
            }

            public Object next() {
                return models.next();
            }
        };
    }

    /**
     * Stores a new model under a new key, which is set on the model and returned.
     *
     * @exception DuplicateKeyException if a model of that name exists.
     */
    public EntityKey createEntityByValue(KqiModelContent model) throws OMException {
        String name = model.getModelName();
        if (name == null || name.trim().length() == 0) throw new OMIllegalArgumentException("The KQI model has no name");
        // The lookup spans both tables, and this check is what keeps a name unique across them.
        if (findKqiModel(name) != null) throw new DuplicateKeyException("The KQI model " + name + " already exists");
        KqiModelKey key = new KqiModelKey(entityType(model));
        key.setModelName(name);
        model.setEntityKey(key);
        List<String> columns = columns(model);
        List<Object> values = values(model);
        // The name goes first to match the modelname column. A simple model gives 9 columns plus
        // the name, so 10 placeholders; a combined model gives 9.
        values.add(0, name);
        execute("INSERT INTO " + table(model) + " (modelname, " + String.join(", ", columns) + ") VALUES (?"
                + String.join("", Collections.nCopies(columns.size(), ", ?")) + ")", values);
        fire("Create", model);
        return key;
    }

    /**
     * Stores a changed model, one version number up.
     */
    public void setEntityByValue(KqiModelContent model) throws OMException {
        // The version is raised on the passed object before it is written, so the stored form and
        // the event both carry the new number.
        model.setLastUpdateVersionNumber(model.getLastUpdateVersionNumber() + 1);
        List<Object> values = values(model);
        // The name is the last placeholder, for the WHERE clause that follows the SET list.
        values.add(model.getModelName());
        // A count of 0 means no row has that name in the model's table.
        if (execute("UPDATE " + table(model) + " SET " + String.join(" = ?, ", columns(model))
                + " = ? WHERE modelname = ?", values) == 0)
            throw new OMIllegalArgumentException("The KQI model " + model.getModelName() + " does not exist");
        fire("Update", model);
    }

    /**
     * Removes the model of that key.
     */
    public void removeEntityByKey(EntityKey key) throws OMException {
        // The model is read first, both to learn its table and to send its content with the Delete
        // event.
        KqiModelContent model = findKqiModel(String.valueOf(key.getPrimaryKey()));
        if (model == null) throw new OMIllegalArgumentException("The KQI model " + key.getPrimaryKey() + " does not exist");
        execute("DELETE FROM " + table(model) + " WHERE modelname = ?", Collections.<Object>singletonList(model.getModelName()));
        fire("Delete", model);
    }

    /**
     * Checks the formula of a combined computation: an arithmetic expression of numbers and the
     * computation's parameter names with + - * / and parentheses ("RollupOnly" marks a rollup-only
     * model and is accepted).
     *
     * @exception OMIllegalArgumentException if it is not.
     */
    public void validateFormula(CombinedComputation computation) throws OMIllegalArgumentException {
        // Checked before parsing, because this marker is not a valid expression over the parameter
        // names.
        if ("RollupOnly".equals(computation.getFormula())) return;
        Set<String> names = new HashSet<String>();
        for (ComputationParameter parameter : computation.getParameters()) names.add(parameter.getName());
        new FormulaCheck(computation.getFormula(), names).check();
    }

    private void fire(String type, KqiModelContent model) {
        Event event = new Event(type, model);
        // Runs after the commit. A listener that throws stops the later ones and its exception
        // reaches the caller, though the change is already stored.
        for (Consumer<Event> listener : listeners) listener.accept(event);
    }

    private static PersistentServer server() {
        return KQIPersistenceManager.getPersistenceManager(ServerDN.getServerDN()).getPersistenceSession().getServer();
    }

    private static String entityType(KqiModelContent model) {
        return model instanceof CombinedKqiModelContent ? COMBINED : SIMPLE;
    }

    private static String table(String entityType) {
        return COMBINED.equals(entityType) ? "sa_kqi_combmodel" : "sa_kqi_simplemodel";
    }

    private static String table(KqiModelContent model) {
        return table(entityType(model));
    }

    /** The columns written for a model besides its name, in the order of values(). */
    private static List<String> columns(KqiModelContent model) {
        List<String> columns = new ArrayList<String>();
        columns.add("RESOURCETYPE_FK");
        // Only simple models have a DATASOURCETYPE column. This list and values() must keep the
        // same order.
        if (!(model instanceof CombinedKqiModelContent)) columns.add("DATASOURCETYPE");
        columns.add("CATEGORY");
        columns.addAll(FILTER_ATTRIBUTES);
        columns.add("MODEL");
        return columns;
    }

    private static List<Object> values(KqiModelContent model) throws OMException {
        List<String> columns = columns(model);
        List<Object> values = new ArrayList<Object>();
        // MODEL is left out here, because it is filled with the externalized bytes below.
        for (String column : columns.subList(0, columns.size() - 1)) values.add(model.get(column));
        int category = columns.indexOf("CATEGORY");
        // Categories are stored trimmed and in upper case: " net " becomes "NET".
        if (values.get(category) != null) values.set(category, values.get(category).toString().trim().toUpperCase());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            model.writeExternal(out);
        } catch (IOException e) {
            throw new OMException("Cannot write the KQI model " + model.getModelName(), e);
        }
        // The externalized form goes last, matching MODEL as the last column.
        values.add(bytes.toByteArray());
        return values;
    }

    /** Runs one change and commits it; returns the number of rows changed. */
    private static int execute(String sql, List<Object> values) throws OMException {
        PersistentPeer peer = null;
        try {
            peer = server().getPersistentPeer();
            Connection connection = peer.getConnection();
            int count;
            try (PreparedStatement st = connection.prepareStatement(sql)) {
                // JDBC parameters are numbered from 1.
                for (int i = 0; i < values.size(); i++) st.setObject(i + 1, values.get(i));
                count = st.executeUpdate();
            }
            // Each change is committed on its own before the event is sent.
            connection.commit();
            return count;
        } catch (SQLException e) {
            throw new OMException("KQI model store failed: " + sql, e);
        } finally {
            // Released on every path, including failure.
            if (peer != null) peer.release();
        }
    }

    /** The models the query selects, simple ones first, each table in model name order. */
    private static List<KqiModelContent> search(KMQueryValue query) throws OMException {
        FilterExpression filter = query.getFilterExpression(new FilterBuilder());
        // An empty filter means no WHERE clause: every row of the table.
        String where = filter.getSql().length() == 0 ? "" : " WHERE " + filter.getSql();
        List<KqiModelContent> models = new ArrayList<KqiModelContent>();
        PersistentPeer peer = null;
        try {
            peer = server().getPersistentPeer();
            for (String entityType : new String[] { SIMPLE, COMBINED }) {
                // A null entity type searches both tables. The same WHERE clause and parameters
                // are applied to each.
                if (query.getEntityType() != null && !query.getEntityType().equals(entityType)) continue;
                try (PreparedStatement st = peer.getConnection().prepareStatement(
                        "SELECT model FROM " + table(entityType) + where + " ORDER BY modelname")) {
                    for (int i = 0; i < filter.getParameters().size(); i++) st.setObject(i + 1, filter.getParameters().get(i));
                    try (ResultSet rs = st.executeQuery()) {
                        while (rs.next()) models.add(read(entityType, rs.getBytes(1)));
                    }
                }
            }
        } catch (SQLException | IOException | ClassNotFoundException e) {
            throw new OMException("KQI model search failed", e);
        } finally {
            if (peer != null) peer.release();
        }
        return models;
    }

    private static KqiModelContent read(String entityType, byte[] bytes) throws OMException, IOException, ClassNotFoundException {
        // The table decides which class reads the bytes; it must match what values() wrote.
        KqiModelContent model = COMBINED.equals(entityType) ? new CombinedKqiModelContent() : new SimpleKqiModelContent();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            model.readExternal(in);
        }
        return model;
    }

    /**
     * Recursive descent check of a formula: expression = term {(+|-) term}, term = factor
     * {(*|/) factor}, factor = (+|-) factor | number | parameter name | "(" expression ")".
     */
    private static final class FormulaCheck {
        /**
         * Numbers such as "3", "3.5" and ".5"; names that start with a letter or "_"; single
         * operators and parentheses. Each may have leading whitespace.
         */
        private static final Pattern TOKEN = Pattern.compile("\\s*([0-9]*\\.?[0-9]+|[A-Za-z_]\\w*|[-+*/()])");

        private final String formula;
        private final Set<String> names;
        private final List<String> tokens = new ArrayList<String>();
        private int next = 0;

        FormulaCheck(String formula, Set<String> names) throws OMIllegalArgumentException {
            this.formula = formula;
            this.names = names;
            // fail throws, so a null formula never reaches the matcher.
            if (formula == null) fail("no formula");
            Matcher m = TOKEN.matcher(formula);
            int pos = 0;
            // lookingAt over the region anchors each token where the last one ended, and the loop
            // stops at the first character that starts no token. "a*(b+2)" gives a, *, (, b, +, 2,
            // ).
            while (pos < formula.length() && m.region(pos, formula.length()).lookingAt()) {
                tokens.add(m.group(1));
                pos = m.end();
            }
            // Leftover text is rejected. "3." leaves "." and "a$" leaves "$"; trailing whitespace
            // alone is allowed.
            if (formula.substring(pos).trim().length() > 0) fail("unexpected text at " + formula.substring(pos).trim());
        }

        void check() throws OMIllegalArgumentException {
            expression();
            // Tokens left over after a complete expression are rejected, as in "a b" or "a)".
            if (next < tokens.size()) fail("unexpected " + tokens.get(next));
        }

        private void expression() throws OMIllegalArgumentException {
            term();
            while (at("+") || at("-")) {
                next++;
                term();
            }
        }

        private void term() throws OMIllegalArgumentException {
            factor();
            while (at("*") || at("/")) {
                next++;
                factor();
            }
        }

        private void factor() throws OMIllegalArgumentException {
            // An empty or all-whitespace formula, or a trailing operator as in "a+", ends up here.
            if (next == tokens.size()) fail("incomplete expression");
            String token = tokens.get(next++);
            char c = token.charAt(0);
            // Unary signs may repeat, so "--a" is accepted.
            if (token.equals("+") || token.equals("-")) {
                factor();
            } else if (token.equals("(")) {
                expression();
                if (!at(")")) fail("missing )");
                next++;
            } else if (Character.isLetter(c) || c == '_') {
                // Names must equal a parameter name exactly, including case.
                if (!names.contains(token)) fail(token + " is not a parameter");
            } else if (!Character.isDigit(c) && c != '.') {
                fail("unexpected " + token);
            }
        }

        private boolean at(String token) {
            return next < tokens.size() && tokens.get(next).equals(token);
        }

        private void fail(String why) throws OMIllegalArgumentException {
            throw new OMIllegalArgumentException("Invalid formula \"" + formula + "\": " + why);
        }
    }
}
