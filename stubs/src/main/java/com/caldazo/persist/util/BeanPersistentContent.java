/*
 * Stand-in for the platform's bean persistent content: the base of persistent contents whose
 * attributes are the bean properties of their public view interfaces. An attribute is named by the
 * upper-cased property name of a getX/isX getter (getLabel -> LABEL); it is read through that
 * getter and assigned through the setX setter of the content class. Attributes set through a
 * setter are registered, so updates and persistence can act on the set attributes only.
 */
package com.caldazo.persist.util;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.common.EntityKey;
import com.caldazo.om.exceptions.OMException;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class BeanPersistentContent implements Externalizable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Value types a bean attribute may have. */
    private static final List<Class<?>> VALUE_TYPES = Arrays.asList(String.class, Integer.class,
            Boolean.class, Double.class, Long.class, int.class, boolean.class, double.class, long.class);

    /** The attribute table of a content class: attribute name -> getter. */
    public static class BeanData {
        final Map<String, Method> getters = new LinkedHashMap<String, Method>();
    }

    /** The key of the entity. */
    protected EntityKey entityKey;

    /** Names of the attributes set explicitly, in the order they were set. */
    private Set<String> registered = new LinkedHashSet<String>();

    /**
     * Builds the attribute table from the getters of the given view interfaces.
     */
    public static BeanData buildBeanAttributeList(Class<?>[] views, Object precomputedHash) {
        BeanData data = new BeanData();
        for (Class<?> view : views) {
            for (Method m : view.getMethods()) {
                String property = propertyName(m);
                if (property != null && m.getParameterCount() == 0 && VALUE_TYPES.contains(m.getReturnType())) {
                    data.getters.putIfAbsent(property.toUpperCase(Locale.ROOT), m);
                }
            }
        }
        return data;
    }

    /** The property part of a getter name (getLabel -> Label), or null for other methods. */
    private static String propertyName(Method m) {
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return name.substring(3);
        }
        return name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
    }

    /**
     * Returns the precomputed attribute hash of a content class; there is none in this stand-in.
     */
    public static Object loadPrecomputedHash(Class<?> contentClass) {
        return null;
    }

    /** The attribute table of this content's class. */
    public abstract BeanData retrieveBeanAttributeData();

    /**
     * Returns the value of an attribute, or null when it is unset or no getter has that name.
     */
    public Object get(String attributeName) {
        Method getter = retrieveBeanAttributeData().getters.get(attributeName);
        if (getter == null) {
            return null;
        }
        try {
            return getter.invoke(this);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Assigns a value to an attribute through its setter.
     */
    protected void setAttribute(String attributeName, Object value) throws OMException {
        Method getter = retrieveBeanAttributeData().getters.get(attributeName);
        if (getter == null) {
            throw new OMIllegalArgumentException("Unknown attribute " + attributeName);
        }
        try {
            getClass().getMethod("set" + propertyName(getter), getter.getReturnType()).invoke(this, value);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof OMException) {
                throw (OMException) e.getCause();
            }
            throw new OMIllegalArgumentException("Cannot set " + attributeName + ": " + e.getCause());
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new OMIllegalArgumentException("Cannot set " + attributeName + ": " + e);
        }
    }

    /** Marks an attribute as explicitly set. */
    protected void registerProperty(String attributeName) {
        registered.add(attributeName);
    }

    /** The names of the attributes set explicitly. */
    protected Set<String> getRegisteredProperties() {
        return registered;
    }

    /**
     * Resets every attribute its setter lets be reset to null, and forgets which were set.
     */
    public void clear() {
        for (String name : retrieveBeanAttributeData().getters.keySet()) {
            try {
                setAttribute(name, null);
            } catch (OMException e) {
                // the setter does not take null: the value stays, unregistered
            }
        }
        registered.clear();
    }

    /**
     * Writes the value of an attribute: a presence flag, then the value by type code
     * (2 String, 3 Integer, 4 Boolean, 5 Double, 6 Long).
     */
    protected void writeAttribute(String attributeName, byte typeCode, ObjectOutput out)
            throws OMIllegalArgumentException, IOException {
        if (typeCode < 2 || typeCode > 6) {
            throw new OMIllegalArgumentException("Unknown type code " + typeCode + " for " + attributeName);
        }
        Object value = get(attributeName);
        out.writeBoolean(value != null);
        if (value == null) {
            return;
        }
        try {
            switch (typeCode) {
            case 2:
                byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                break;
            case 3:
                out.writeInt((Integer) value);
                break;
            case 4:
                out.writeBoolean((Boolean) value);
                break;
            case 5:
                out.writeDouble((Double) value);
                break;
            default:
                out.writeLong((Long) value);
            }
        } catch (ClassCastException e) {
            throw new OMIllegalArgumentException("Attribute " + attributeName + " is not of type " + typeCode);
        }
    }

    /**
     * Reads a value written by writeAttribute and assigns it to the attribute (null is not assigned).
     */
    protected void readAttribute(String attributeName, byte typeCode, ObjectInput in)
            throws OMException, IOException, ClassNotFoundException {
        if (!in.readBoolean()) {
            return;
        }
        Object value;
        switch (typeCode) {
        case 2:
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            value = new String(bytes, StandardCharsets.UTF_8);
            break;
        case 3:
            value = in.readInt();
            break;
        case 4:
            value = in.readBoolean();
            break;
        case 5:
            value = in.readDouble();
            break;
        case 6:
            value = in.readLong();
            break;
        default:
            throw new OMIllegalArgumentException("Unknown type code " + typeCode + " for " + attributeName);
        }
        setAttribute(attributeName, value);
    }

    /**
     * Decodes a marshalled complex value with the public unmarshal(String) method of the
     * prototype's class, which returns the new object.
     */
    protected Object decodeComplexAttributeValue(String encoded, Object prototype)
            throws OMIllegalArgumentException, OMIllegalStateException {
        try {
            return prototype.getClass().getMethod("unmarshal", String.class).invoke(prototype, encoded);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof OMIllegalArgumentException) {
                throw (OMIllegalArgumentException) e.getCause();
            }
            if (e.getCause() instanceof OMIllegalStateException) {
                throw (OMIllegalStateException) e.getCause();
            }
            throw new OMIllegalArgumentException("Cannot decode " + encoded + ": " + e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new OMIllegalStateException(prototype.getClass().getName() + " cannot be decoded: " + e);
        }
    }

    /** Trace logger of the content. */
    protected CTLogger getTraceAccess() {
        return LoggingManager.getLogger(getClass());
    }

    /** Writes the entity key. */
    public void writeExternal(ObjectOutput out) throws IOException {
        writeEntityKey(out);
    }

    /** Reads the entity key. */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        readEntityKey(in);
    }

    /** Writes the entity key; contents with their own key format override it. */
    protected void writeEntityKey(ObjectOutput out) throws IOException {
        out.writeObject(entityKey);
    }

    /** Reads the entity key written by writeEntityKey. */
    protected void readEntityKey(ObjectInput in) throws IOException, ClassNotFoundException {
        entityKey = (EntityKey) in.readObject();
    }

    /** A copy with its own registration set. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        BeanPersistentContent copy = (BeanPersistentContent) super.clone();
        copy.registered = new LinkedHashSet<String>(registered);
        return copy;
    }
}
