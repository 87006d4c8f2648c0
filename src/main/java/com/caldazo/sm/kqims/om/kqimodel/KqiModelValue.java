package com.caldazo.sm.kqims.om.kqimodel;

import com.caldazo.om.common.EntityKey;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiOperatorTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.RollupFormula;
import com.caldazo.sm.rm.dom.type.ResourceTypeKey;

/**
 * The view of a KQI model common to simple and combined models. Each getX/isX getter of a String,
 * number or Boolean is a persistent attribute named by its upper-cased property name (getLabel is
 * LABEL); the extract methods return the typed form of an attribute.
 */
public interface KqiModelValue {

    /** Returns the model name (MODELNAME), the key of the model. */
    String getModelName();

    /** Returns the display label (LABEL). */
    String getLabel() throws OMIllegalStateException;

    /** Returns the description (DESCRIPTION). */
    String getDescription() throws OMIllegalStateException;

    /** Returns the category (CATEGORY), trimmed and upper-cased. */
    String getCategory() throws OMIllegalStateException;

    /** Returns the unit code (UNIT), see KqiUnitTypes. */
    Integer getUnit() throws OMIllegalStateException;

    /** Returns the weight unit code (WEIGHTUNIT), see WeightUnit. */
    Integer getWeightUnit() throws OMIllegalStateException;

    /** Returns the threshold operator code (OPERATOR), see KqiOperatorTypes. */
    Integer getOperator() throws OMIllegalStateException;

    /** Returns the threshold operator. */
    KqiOperatorTypes extractOperator();

    /** Returns the violation threshold (VIOLATIONTHRESHOLD); a fraction for percent units. */
    Double getViolationThreshold() throws OMIllegalStateException;

    /** Returns the warning level in percent of the violation threshold (WARNINGLEVEL). */
    Integer getWarningLevel() throws OMIllegalStateException;

    /** Returns whether the model may be used in contracts (CONTRACTABLE). */
    Boolean isContractable() throws OMIllegalStateException;

    /** Returns whether the model may be combined (COMBINABLE). */
    Boolean isCombinable() throws OMIllegalStateException;

    /** Returns whether the model is a KPI (KPI). */
    Boolean isKpi() throws OMIllegalStateException;

    /** Returns whether the model values are aggregated (AGGREGATE). */
    Boolean isAggregate() throws OMIllegalStateException;

    /** Returns the package name (PACKAGENAME). */
    String getPackageName();

    /** Returns the window size (WINDOWSIZE). */
    Integer getWindowSize();

    /** Returns the window type (WINDOWTYPE), see WindowType. */
    Integer getWindowType() throws OMIllegalStateException;

    /** Returns the id of the base rollup level (ROLLUPID). */
    Integer getRollupId();

    /** Returns the id of the resource type (RESOURCETYPE_FK). */
    String getResourceType_FK();

    /** Returns the resource type key. */
    ResourceTypeKey extractResourceTypeKey();

    /** Returns the name of the template model (TEMPLATEMODELNAME). */
    String getTemplateModelName();

    /** Returns the marshalled rollup formula (ROLLUPCOMPUTATION). */
    String getRollupComputation();

    /** Returns the rollup formula, or null. */
    RollupFormula extractRollupComputation();

    /** Returns the instantiation tags joined by '|' (INSTANTIATIONTAGS), or null. */
    String getInstantiationTags();

    /** Returns the version counter (LASTUPDATEVERSIONNUMBER). */
    long getLastUpdateVersionNumber() throws OMIllegalStateException;

    /** Returns the user of the last request on the model (USERNAME). */
    String getUserName();

    /** Returns the key of the model. */
    EntityKey getEntityKey() throws OMIllegalStateException;
}
