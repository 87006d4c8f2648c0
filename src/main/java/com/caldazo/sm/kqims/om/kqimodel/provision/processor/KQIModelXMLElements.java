/*
 * Holds the XML element and attribute names shared by simple and combined KQI model provision
 * documents. Both model-specific interfaces extend it, so these names are visible wherever either
 * one is implemented.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.processor;

/**
 * This interface specifies the common XML elements and attributes for parsing 
 * and serializing KQI model provision documents
 */
public interface KQIModelXMLElements
{
    /**
     * MODELNAME_ATTRIBUTE and TAGNAME_ATTRIBUTE are both "name", and ROLLUPLEVEL_ATTRIBUTE and
     * ROLLUP_ELEMENT are both "rollup". These names identify a node only together with the element
     * they sit on.
     */
    public static final String MODELNAME_ATTRIBUTE = "name";
    /**
     * Matches the "resourceType" search parameter key read by CombinedModelSearchFactory, just as
     * CATEGORY_ATTRIBUTE matches its "category" key.
     */
    public static final String RESOURCETYPE_ATTRIBUTE = "resourceType";
    public static final String ROLLUPLEVEL_ATTRIBUTE = "rollup";
    public static final String CATEGORY_ATTRIBUTE = "category";
    public static final String DISPLAYLABEL_ATTRIBUTE = "displayLabel";
    public static final String DESCRIPTION_ATTRIBUTE = "description";
    public static final String CREATOR_ATTRIBUTE = "creator";
    public static final String CREATION_DATE_ATTRIBUTE = "creationDate";
    public static final String ROLLUP_ELEMENT = "rollup";
    public static final String RLEVEL_ELEMENT = "rollupLevel";
    public static final String SQLVALUE_ELEMENT = "sqlvalue";
    public static final String SQLWEIGHT_ELEMENT = "sqlweight";
    public static final String VALUE_ELEMENT = "value";
    public static final String WEIGHT_ELEMENT = "weight";
    /**
     * The rollup attributes type, drilldown and order are short generic words. They are distinct
     * only within the rollup element, not across the document.
     */
    public static final String ROLLUP_TYPE_ATTR = "type";
    public static final String ROLLUP_DRLD_ATTR = "drilldown";
    public static final String ROLLUP_ORDER_ATTR = "order";
    public static final String UNIT_ATTRIBUTE = "unit";
    public static final String WEIGHT_UNIT_ATTRIBUTE = "weightUnit";
    public static final String AGGREGATE_ATTRIBUTE = "aggregate";
    public static final String TEMPLATEMODELNAME_ATTRIBUTE = "templateModelName";    
    public static final String TAGS_ELEMENT = "instantiationTags";
    public static final String TAG_ELEMENT = "instantiationTag";
    public static final String TAGNAME_ATTRIBUTE = "name";
    public static final String CONTRACTINFO_ELEMENT = "thresholdInfo";
    public static final String VIOLATIONTHRESHOLD_ATTRIBUTE = "violationThreshold";
    public static final String WARNINGTHRESHOLD_ATTRIBUTE = "warningThreshold";
    public static final String OPERATOR_ATTRIBUTE = "operator";
}
