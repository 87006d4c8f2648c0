package com.caldazo.sm.kqims.om.kqimodel.support;

import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.om.support.common.marshal.StringMarshallableDefault;

import java.util.List;

/**
 * How a simple model is persisted: table, context ("contextName.processBlock"), context column (the
 * KPI expression, or the formula of an expression KQI), HMDL type (the "persist" value, or the
 * weight formula of an expression KQI) and the persisted flag. Stored as the PERSISTENCEINFO string.
 */
public class PersistenceInfo extends StringMarshallableDefault {

    private static final long serialVersionUID = 1L;

    private String tableName;
    /**
     * Kept as one string, "contextName.processBlock"; it is not split here.
     */
    private String contextName;
    private String contextColumnName;
    private String hmdlType;
    /**
     * The string fields may be null; null round-trips through marshal and unmarshal.
     */
    private boolean isPersisted;

    /** Sets the table name. */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /** Returns the context name ("contextName.processBlock"). */
    public String getContextName() {
        return contextName;
    }

    /** Sets the context name. */
    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    /** Returns the context column name. */
    public String getContextColumnName() {
        return contextColumnName;
    }

    /** Sets the context column name. */
    public void setContextColumnName(String contextColumnName) {
        this.contextColumnName = contextColumnName;
    }

    /** Returns the HMDL type. */
    public String getHmdlType() {
        return hmdlType;
    }

    /** Sets the HMDL type. */
    public void setHmdlType(String hmdlType) {
        this.hmdlType = hmdlType;
    }

    /** Returns whether the model values are persisted. */
    public boolean getIsPersisted() {
        return isPersisted;
    }

    /** Sets whether the model values are persisted. */
    public void setIsPersisted(boolean isPersisted) {
        this.isPersisted = isPersisted;
    }

    /** The string form, read back by unmarshal. */
    public String marshal() throws OMIllegalStateException {
        // The field order here is the order unmarshal reads; the flag is written as "true" or
        // "false".
        return Fields.join(tableName, contextName, contextColumnName, hmdlType, isPersisted);
    }

    /** Returns a new PersistenceInfo parsed from a marshalled string. */
    public Object unmarshal(String marshalled) throws OMIllegalArgumentException {
        List<String> f = Fields.split(marshalled);
        // Exactly five fields are required; null fields count, written as "-".
        if (f.size() != 5) {
            throw new OMIllegalArgumentException("Malformed persistence info: " + marshalled);
        }
        // A new instance is returned; this one is left unchanged.
        PersistenceInfo info = new PersistenceInfo();
        info.tableName = f.get(0);
        info.contextName = f.get(1);
        info.contextColumnName = f.get(2);
        info.hmdlType = f.get(3);
        // Any text other than "true", in any case, reads as false.
        info.isPersisted = Boolean.parseBoolean(f.get(4));
        return info;
    }
}
