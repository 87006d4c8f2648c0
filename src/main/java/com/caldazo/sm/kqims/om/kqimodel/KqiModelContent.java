package com.caldazo.sm.kqims.om.kqimodel;

import com.caldazo.om.common.EntityKey;
import com.caldazo.om.exceptions.OMException;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.om.reflection.EntityDescriptor;
import com.caldazo.persist.util.BeanPersistentContent;
import com.caldazo.provision.core.spi.Provisionable;
import com.caldazo.provision.core.spi.ProvisionableElement;
import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelXMLElements;
import com.caldazo.sm.kqims.om.kqimodel.support.CombinedComputation;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiOperatorTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.RollupFormula;
import com.caldazo.sm.kqims.om.kqimodel.support.TagEnum;
import com.caldazo.sm.kqims.om.kqimodel.support.TagList;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sm.rm.dom.type.ResourceTypeKey;
import com.caldazo.sm.rm.dom.type.support.RollupLevel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * The attributes common to simple and combined KQI models. Every setter of an attribute registers
 * it, so merge() copies only what an update set.
 */
public abstract class KqiModelContent extends BeanPersistentContent
        implements KqiModelValue, Provisionable, Externalizable, Cloneable {

    static final long serialVersionUID = 1L;

    /** The attributes written by writeExternal, with their type codes. */
    private static final String[] ATTRIBUTES = {"MODELNAME", "LABEL", "DESCRIPTION", "CATEGORY", "UNIT",
        "WEIGHTUNIT", "OPERATOR", "VIOLATIONTHRESHOLD", "WARNINGLEVEL", "CONTRACTABLE", "COMBINABLE", "KPI",
        "AGGREGATE", "PACKAGENAME", "WINDOWSIZE", "WINDOWTYPE", "ROLLUPID", "RESOURCETYPE_FK",
        "TEMPLATEMODELNAME", "ROLLUPCOMPUTATION", "INSTANTIATIONTAGS", "LASTUPDATEVERSIONNUMBER", "USERNAME"};
    /**
     * TYPE_CODES[i] is the type code of ATTRIBUTES[i]. Both arrays must stay the same length and
     * in the same order, because that order is the stream format readExternal expects. TIMEOUT is
     * not in the list.
     */
    private static final byte[] TYPE_CODES = {2, 2, 2, 2, 3, 3, 3, 5, 3, 4, 4, 4, 4, 2, 3, 3, 3, 2, 2, 2, 2, 6, 2};

    /**
     * These fields travel only through writeExternal and readExternal, attribute by attribute,
     * never by default serialization.
     */
    protected transient String modelName;
    protected transient String label;
    protected transient String description;
    protected transient String category;
    protected transient Integer unit;
    protected transient Integer weightUnit;
    protected transient Integer operator;
    protected transient Double violationThreshold;
    protected transient Integer warningLevel;
    protected transient Boolean contractable;
    protected transient Boolean combinable;
    protected transient Boolean kpi;
    protected transient Boolean aggregate;
    protected transient String packageName;
    protected transient Integer windowSize;
    protected transient Integer windowType;
    protected transient Integer rollupIdentifier;
    protected transient String resourceTypeFk;
    protected transient String resourceTypeName;
    protected transient String templateModelName;
    protected transient String rollupComputation;
    protected transient TagList tagList;
    protected transient long lastUpdateVersionNumber;
    protected transient String userName;
    protected transient Integer timeout;

    /**
     * Creates a model of the described entity.
     *
     * @throws OMIllegalArgumentException if the descriptor is null
     */
    protected KqiModelContent(EntityDescriptor descriptor) throws OMIllegalArgumentException {
        if (descriptor == null) {
            throw new OMIllegalArgumentException("A KQI model needs an entity descriptor");
        }
    }

    /** @see KqiModelValue#getModelName() */
    public String getModelName() {
        return modelName;
    }

    /** Sets the model name. */
    public void setModelName(String name) {
        modelName = name;
        // Registering marks the attribute for merge() even when the value is null. merge() skips
        // nulls, though, so a null set here never clears the attribute on the merge target.
        registerProperty("MODELNAME");
    }

    /** @see KqiModelValue#getLabel() */
    public String getLabel() throws OMIllegalStateException {
        return label;
    }

    /** Sets the display label. */
    public void setLabel(String label) {
        this.label = label;
        registerProperty("LABEL");
    }

    /** @see KqiModelValue#getDescription() */
    public String getDescription() throws OMIllegalStateException {
        return description;
    }

    /** Sets the description. */
    public void setDescription(String description) {
        this.description = description;
        registerProperty("DESCRIPTION");
    }

    /** @see KqiModelValue#getCategory() */
    public String getCategory() throws OMIllegalStateException {
        return category;
    }

    /** Sets the category. */
    public void setCategory(String category) {
        this.category = category;
        registerProperty("CATEGORY");
    }

    /** @see KqiModelValue#getUnit() */
    public Integer getUnit() throws OMIllegalStateException {
        return unit;
    }

    /** Sets the unit code. */
    public void setUnit(Integer unit) {
        this.unit = unit;
        registerProperty("UNIT");
    }

    /** @see KqiModelValue#getWeightUnit() */
    public Integer getWeightUnit() throws OMIllegalStateException {
        return weightUnit;
    }

    /** Sets the weight unit code. */
    public void setWeightUnit(Integer weightUnit) {
        this.weightUnit = weightUnit;
        registerProperty("WEIGHTUNIT");
    }

    /** @see KqiModelValue#getOperator() */
    public Integer getOperator() throws OMIllegalStateException {
        return operator;
    }

    /** Sets the operator code. */
    public void setOperator(Integer operator) {
        this.operator = operator;
        registerProperty("OPERATOR");
    }

    /** @see KqiModelValue#extractOperator() */
    public KqiOperatorTypes extractOperator() {
        return operator == null ? null : KqiOperatorTypes.getOperatorType(operator);
    }

    /** @see KqiModelValue#getViolationThreshold() */
    public Double getViolationThreshold() throws OMIllegalStateException {
        return violationThreshold;
    }

    /** Sets the violation threshold. */
    public void setViolationThreshold(Double violationThreshold) {
        this.violationThreshold = violationThreshold;
        registerProperty("VIOLATIONTHRESHOLD");
    }

    /** @see KqiModelValue#getWarningLevel() */
    public Integer getWarningLevel() throws OMIllegalStateException {
        return warningLevel;
    }

    /** Sets the warning level. */
    public void setWarningLevel(Integer warningLevel) {
        this.warningLevel = warningLevel;
        registerProperty("WARNINGLEVEL");
    }

    /** @see KqiModelValue#isContractable() */
    public Boolean isContractable() throws OMIllegalStateException {
        return contractable;
    }

    /** Sets the contractable flag. */
    public void setContractable(Boolean contractable) {
        this.contractable = contractable;
        registerProperty("CONTRACTABLE");
    }

    /** @see KqiModelValue#isCombinable() */
    public Boolean isCombinable() throws OMIllegalStateException {
        return combinable;
    }

    /** Sets the combinable flag. */
    public void setCombinable(Boolean combinable) {
        this.combinable = combinable;
        registerProperty("COMBINABLE");
    }

    /** @see KqiModelValue#isKpi() */
    public Boolean isKpi() throws OMIllegalStateException {
        return kpi;
    }

    /** Sets the KPI flag. */
    public void setKpi(Boolean kpi) {
        this.kpi = kpi;
        registerProperty("KPI");
    }

    /** @see KqiModelValue#isAggregate() */
    public Boolean isAggregate() throws OMIllegalStateException {
        return aggregate;
    }

    /** Sets the aggregate flag. */
    public void setAggregate(Boolean aggregate) {
        this.aggregate = aggregate;
        registerProperty("AGGREGATE");
    }

    /** @see KqiModelValue#getPackageName() */
    public String getPackageName() {
        return packageName;
    }

    /** Sets the package name. */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        registerProperty("PACKAGENAME");
    }

    /** @see KqiModelValue#getWindowSize() */
    public Integer getWindowSize() {
        return windowSize;
    }

    /** Sets the window size. */
    public void setWindowSize(Integer windowSize) {
        this.windowSize = windowSize;
        registerProperty("WINDOWSIZE");
    }

    /** @see KqiModelValue#getWindowType() */
    public Integer getWindowType() throws OMIllegalStateException {
        return windowType;
    }

    /** Sets the window type. */
    public void setWindowType(Integer windowType) {
        this.windowType = windowType;
        registerProperty("WINDOWTYPE");
    }

    /** @see KqiModelValue#getRollupId() */
    public Integer getRollupId() {
        return rollupIdentifier;
    }

    /** Sets the id of the base rollup level. */
    public void setRollupId(Integer rollupId) {
        rollupIdentifier = rollupId;
        registerProperty("ROLLUPID");
    }

    /** @see KqiModelValue#getResourceType_FK() */
    public String getResourceType_FK() {
        return resourceTypeFk;
    }

    /** Sets the id of the resource type. */
    public void setResourceType_FK(String resourceTypeFk) {
        this.resourceTypeFk = resourceTypeFk;
        registerProperty("RESOURCETYPE_FK");
    }

    /** @see KqiModelValue#extractResourceTypeKey() */
    public ResourceTypeKey extractResourceTypeKey() {
        // storeResourceTypeKey stores key.getPrimaryKey().toString(), so the key returned here is
        // rebuilt from that string form.
        return resourceTypeFk == null ? null : new ResourceTypeKey(resourceTypeFk);
    }

    /** Sets the resource type from its key. */
    public void storeResourceTypeKey(ResourceTypeKey key) {
        setResourceType_FK(key == null ? null : key.getPrimaryKey().toString());
    }

    /** Returns the resource type name (not persisted; resolved from the resource type cache). */
    public String getResourceTypeName() {
        return resourceTypeName;
    }

    /** Sets the resource type name. */
    public void setResourceTypeName(String resourceTypeName) {
        // This is not registered, so merge() never copies it. It is still streamed, after the
        // attributes.
        this.resourceTypeName = resourceTypeName;
    }

    /** @see KqiModelValue#getTemplateModelName() */
    public String getTemplateModelName() {
        return templateModelName;
    }

    /** Sets the name of the template model. */
    public void setTemplateModelName(String templateModelName) {
        this.templateModelName = templateModelName;
        registerProperty("TEMPLATEMODELNAME");
    }

    /** @see KqiModelValue#getRollupComputation() */
    public String getRollupComputation() {
        return rollupComputation;
    }

    /** Sets the marshalled rollup formula. */
    public void setRollupComputation(String rollupComputation) {
        this.rollupComputation = rollupComputation;
        registerProperty("ROLLUPCOMPUTATION");
    }

    /** @see KqiModelValue#extractRollupComputation() */
    public RollupFormula extractRollupComputation() {
        // An empty string counts as no formula, just like null.
        if (rollupComputation == null || rollupComputation.isEmpty()) {
            return null;
        }
        try {
            // A formula that fails to parse is logged and treated as absent. Callers, writeRollup
            // among them, cannot tell it apart from a model with no formula.
            return RollupFormula.unmarshalFormula(rollupComputation);
        } catch (OMException | RuntimeException e) {
            getTraceAccess().error(new IllegalStateException("Bad rollup formula of model " + modelName, e));
            return null;
        }
    }

    /** Stores the rollup formula (null removes it). */
    public void storeRollupComputation(RollupFormula formula) {
        setRollupComputation(formula == null ? null : formula.marshal());
    }

    /** @see KqiModelValue#getInstantiationTags() */
    public String getInstantiationTags() {
        // Only KQIINSTANTIATION tags are joined. Other kinds in a TagList given to storeTagList do
        // not appear in this string.
        return tagList == null ? null : String.join("|", tagList.getTags(TagEnum.KQIINSTANTIATION));
    }

    /** Sets the instantiation tags from a '|' separated list. */
    public void setInstantiationTags(String tags) {
        // Null removes the tag list, so getInstantiationTags returns null. An empty string keeps a
        // list with no tags.
        tagList = null;
        if (tags != null) {
            tagList = new TagList();
            // Without the isEmpty check, "" would split to [""] and store one empty tag. The pipe
            // is escaped because split takes a regex. Trailing empties are dropped, so "a|b|"
            // gives [a, b], while "|a" gives ["", a].
            tagList.setTag(TagEnum.KQIINSTANTIATION, tags.isEmpty() ? new String[0] : tags.split("\\|"));
        }
        registerProperty("INSTANTIATIONTAGS");
    }

    /** Returns the tags, or null. */
    public TagList extractTagList() {
        return tagList;
    }

    /** Replaces the tags. */
    public void storeTagList(TagList tags) {
        // The caller's TagList is stored as is, so later changes to it show in this model.
        tagList = tags;
        registerProperty("INSTANTIATIONTAGS");
    }

    /** Adds instantiation tags to those the model has. */
    public void storeInstantiationTags(List<String> tags) throws OMException {
        // An empty list returns without registering INSTANTIATIONTAGS, so merge() leaves the
        // target's tags alone. A null list throws NullPointerException.
        if (tags.isEmpty()) {
            return;
        }
        if (tagList == null) {
            tagList = new TagList();
        }
        for (String tag : tags) {
            tagList.setTag(TagEnum.KQIINSTANTIATION, tag);
        }
        registerProperty("INSTANTIATIONTAGS");
    }

    /** @see KqiModelValue#getLastUpdateVersionNumber() */
    public long getLastUpdateVersionNumber() throws OMIllegalStateException {
        return lastUpdateVersionNumber;
    }

    /** Sets the version counter. */
    public void setLastUpdateVersionNumber(long version) {
        lastUpdateVersionNumber = version;
        registerProperty("LASTUPDATEVERSIONNUMBER");
    }

    /** @see KqiModelValue#getUserName() */
    public String getUserName() {
        return userName;
    }

    /** Sets the user of the current request. */
    public void setUserName(String userName) {
        this.userName = userName;
        registerProperty("USERNAME");
    }

    /** @see CombinedKqiModelValue#getTimeout() */
    public Integer getTimeout() throws OMIllegalStateException {
        return timeout;
    }

    /** Sets the computation timeout. */
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
        registerProperty("TIMEOUT");
    }

    /** @see KqiModelValue#getEntityKey() */
    public EntityKey getEntityKey() throws OMIllegalStateException {
        return entityKey;
    }

    /** Sets the key (a KqiModelKey). */
    public void setEntityKey(EntityKey key) {
        // The key is not registered, so merge() never copies it.
        entityKey = key;
    }

    /** Returns the marshalled computation (combined models). */
    public abstract String getComputation() throws OMIllegalStateException;

    /** Sets the marshalled computation (combined models). */
    public abstract void setComputation(String computation) throws OMIllegalArgumentException, OMIllegalStateException;

    /** Returns the computation, or null (combined models). */
    public abstract CombinedComputation extractComputation() throws OMIllegalStateException;

    /** Stores the computation (combined models). */
    public abstract void storeComputation(CombinedComputation computation)
            throws OMIllegalStateException, OMIllegalArgumentException;

    /**
     * Writes the key, the common attributes and the resource type name.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The order is the superclass state, then ATTRIBUTES in array order, then
        // resourceTypeName. readExternal reads in exactly this order, so any change must be made
        // in both.
        super.writeExternal(out);
        try {
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                writeAttribute(ATTRIBUTES[i], TYPE_CODES[i], out);
            }
        } catch (OMIllegalArgumentException e) {
            throw new IOException("Can't marshall KQI model - " + modelName + ". " + e.getMessage());
        }
        out.writeObject(resourceTypeName);
    }

    /**
     * Reads what writeExternal wrote.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        try {
            for (int i = 0; i < ATTRIBUTES.length; i++) {
                readAttribute(ATTRIBUTES[i], TYPE_CODES[i], in);
            }
        } catch (OMException e) {
            throw new IOException("Can't unmarshall KQI model - " + modelName + ". " + e.getMessage());
        }
        // This is read last to match the final writeObject in writeExternal.
        resourceTypeName = (String) in.readObject();
    }

    /**
     * A snapshot: later changes of this model, merges included, do not show in the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow. The other fields are Strings, numbers and Booleans, so sharing them
        // is harmless. Only tagList is mutable, so it gets a new TagList that holds just the
        // instantiation tags.
        KqiModelContent copy = (KqiModelContent) super.clone();
        if (tagList != null) {
            copy.tagList = new TagList();
            copy.tagList.setTag(TagEnum.KQIINSTANTIATION, tagList.getTags(TagEnum.KQIINSTANTIATION));
        }
        return copy;
    }

    /**
     * Copies the attributes the update has set (and that are not null) onto this model.
     */
    public void merge(KqiModelContent update) throws OMException {
        // Only attributes the update registered are copied, so one built by a few setters changes
        // only those. A null value is skipped, so a merge can set attributes but never clear them.
        for (String name : update.getRegisteredProperties()) {
            Object value = update.get(name);
            if (value != null) {
                setAttribute(name, value);
            }
        }
    }

    /**
     * Writes the rollup formula as a "rollup" element (attributes type, drilldown, order, value,
     * weight, sqlvalue, sqlweight) with one "rollupLevel" element, attribute "name", per level of
     * its paths. Nothing is written without a formula.
     */
    protected void writeRollup(ProvisionableElement parent) throws SAXException {
        RollupFormula formula = extractRollupComputation();
        if (formula == null) {
            return;
        }
        ProvisionableElement rollup = parent.startElement(KQIModelXMLElements.ROLLUP_ELEMENT);
        // Locale.ROOT keeps the lower-casing independent of the default locale; under a Turkish
        // locale, "I" would become a dotless i.
        rollup.attribute(KQIModelXMLElements.ROLLUP_TYPE_ATTR, formula.getType().name().toLowerCase(Locale.ROOT));
        rollup.attribute(KQIModelXMLElements.ROLLUP_DRLD_ATTR, Boolean.toString(formula.isWithDrilldown()));
        rollup.attribute(KQIModelXMLElements.ROLLUP_ORDER_ATTR, RollupFormula.Order.toString(formula.getOrder()));
        // Empty formulas are passed as null, the same as missing ones.
        rollup.attribute(KQIModelXMLElements.VALUE_ELEMENT, emptyToNull(formula.getValueFormula()));
        rollup.attribute(KQIModelXMLElements.WEIGHT_ELEMENT, emptyToNull(formula.getWeightFormula()));
        rollup.attribute(KQIModelXMLElements.SQLVALUE_ELEMENT, emptyToNull(formula.getSqlValueFormula()));
        rollup.attribute(KQIModelXMLElements.SQLWEIGHT_ELEMENT, emptyToNull(formula.getSqlWeightFormula()));
        // The LinkedHashSet keeps first-seen order and writes a level shared by several paths only
        // once. For example, paths {1,2} and {1,3} give 1, 2, 3.
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (int[] path : formula.getRollupLevelIds()) {
            for (int id : path) {
                ids.add(id);
            }
        }
        for (int id : ids) {
            RollupLevel level = RTCache.getInstance().getRollupLevel(id);
            // Ids the resource type cache does not know are skipped without any element.
            if (level != null) {
                ProvisionableElement element = rollup.startElement(KQIModelXMLElements.RLEVEL_ELEMENT);
                element.attribute("name", level.getName());
                element.endElement();
            }
        }
        rollup.endElement();
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
