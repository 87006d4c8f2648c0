package com.caldazo.sm.kqims.om.kqimodel;

import com.caldazo.om.common.EntityKey;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * The key of a KQI model: the entity type ("SimpleKqiModel" or "CombinedKqiModel") and the model
 * name, which is the primary key, plus the user of the request that uses the key.
 */
public class KqiModelKey implements EntityKey, Externalizable {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are mutable and feed equals and hashCode. Changing the entity type or model
     * name while the key sits in a hashed collection breaks lookups.
     */
    private String entityType;
    private String modelName;
    private String userName;

    /** For deserialization. */
    public KqiModelKey() {
    }

    /** Creates a key of an entity type. */
    public KqiModelKey(String entityType) {
        this.entityType = entityType;
    }

    /** Returns the model name. */
    public Object getPrimaryKey() {
        return modelName;
    }

    /** Returns the entity type. */
    public String getEntityType() {
        return entityType;
    }

    /** Returns the model name. */
    public String getModelName() {
        return modelName;
    }

    /** Sets the model name. */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /** Returns the requesting user. */
    public String getUserName() {
        return userName;
    }

    /** Sets the requesting user. */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Writes entity type, model name and user name. */
    public void writeExternal(ObjectOutput out) throws IOException {
        // readExternal reads the three values in this same order. Externalizable also needs the
        // public no-argument constructor.
        out.writeObject(entityType);
        out.writeObject(modelName);
        out.writeObject(userName);
    }

    /** Reads what writeExternal wrote. */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        entityType = (String) in.readObject();
        modelName = (String) in.readObject();
        userName = (String) in.readObject();
    }

    /** Keys are equal when entity type and model name are. */
    @Override
    public boolean equals(Object o) {
        // The user name is left out, so the same model requested by different users gives equal
        // keys. Null fields compare equal to null.
        return o instanceof KqiModelKey && Objects.equals(entityType, ((KqiModelKey) o).entityType)
                && Objects.equals(modelName, ((KqiModelKey) o).modelName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityType, modelName);
    }
}
