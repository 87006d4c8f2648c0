/*
 * Names the XML elements and attributes of combined KQI model provision documents, on top of the
 * common names inherited from KQIModelXMLElements. Interface fields are implicitly public static
 * final, so a parser or serializer that implements this interface can use them unqualified. The
 * names cover the model element and its computation and parameter children, the provisioning and
 * search requests, and the tag requests.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.combined.processor;

import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelXMLElements;

/**
 * This interface specifies the XML elements and attributes for 
 * parsing and serializing combined KQI model provision documents
 */
public interface CombinedModelXMLElements extends KQIModelXMLElements
{
    public static final String COMBINEDMODEL_ELEMENT = "combinedKQIModel";
    public static final String TIMEOUT_ATTRIBUTE = "timeout";
    public static final String INSTANTCOMP_ELEMENT = "instantComputation";
    public static final String PERIODICCOMP_ELEMENT = "periodicComputation";
    /**
     * Same string as the "package" search parameter key that CombinedModelSearchFactory reads.
     */
    public static final String PACKAGE_ATTRIBUTE = "package";
    /**
     * The parameter attributes below reuse strings that name other things: "name" is also
     * MODELNAME_ATTRIBUTE, and "rollup" equals the inherited ROLLUPLEVEL_ATTRIBUTE and
     * ROLLUP_ELEMENT. A reader can therefore only tell them apart by the element they appear on.
     */
    public static final String COMBINED_PARAMETER_ELEMENT = "parameter";
    public static final String PARAMETER_NAME_ATTRIBUTE = "name";
    public static final String PARAMETER_MODEL_ATTRIBUTE = "model";
    public static final String PARAMETER_WEIGHT_ATTRIBUTE = "weight";
    public static final String PARAMETER_ROLLUP_ATTRIBUTE = "rollup";
    public static final String PARAMETER_TEMPORAL_AGG_ATTRIBUTE = "temporalAggregation";
    public static final String PARAMETER_RESOURCE_AGG_ATTRIBUTE = "resourceAggregation";
    public static final String PARAMETER_IS_WEIGHT = "isWeight";
    /**
     * FORMULA_ATTRIBUTE, PACKAGE_ATTRIBUTE and the two tag request names are also declared in
     * SimpleModelXMLElements, the tag names with different values. A class implementing both
     * interfaces must qualify these names, or the unqualified reference is ambiguous and does not
     * compile.
     */
    public static final String FORMULA_ATTRIBUTE = "formula";
    public static final String WEIGHT_FORMULA_ATTRIBUTE = "weightFormula";
    public static final String PERIODICITY_ATTRIBUTE = "periodicity";
    public static final String PERIODICITYUNIT_ATTRIBUTE = "periodicityUnit";
    public static final String WINDOWSIZE_ATTRIBUTE = "windowSize";
    public static final String WINDOWTYPE_ATTRIBUTE = "windowType";
    /**
     * Request element names. SimpleModelXMLElements declares the same set with Simple in place of
     * Combined, apart from the breakdown resource search, which appears only here.
     */
    public static final String CREATE_COMBINEDMODEL_ELEMENT = "createCombinedKQIModel";
    public static final String CREATE_OR_UPDATE_COMBINEDMODEL_ELEMENT = "createOrUpdateCombinedKQIModel";
    public static final String DELETE_COMBINEDMODEL_ELEMENT = "deleteCombinedKQIModel";
    public static final String UPDATE_COMBINEDMODEL_ELEMENT = "updateCombinedKQIModel";
    public static final String SEARCH_FOR_ALL_COMBINEDMODEL_ELEMENT = "searchForAllCombinedKQIModels";
    /**
     * The constant says BREAKDOWNNAME while the element text says BreakdownResource, so code must
     * refer to the constant rather than rebuild the string from its name.
     */
    public static final String SEARCH_FOR_COMBINEDMODEL_BY_BREAKDOWNNAME_ELEMENT = "searchForCombinedKQIModelsByBreakdownResource";
    public static final String SEARCH_FOR_COMBINEDMODEL_BY_CATEGORY_ELEMENT = "searchForCombinedKQIModelsByCategory";
    public static final String SEARCH_FOR_COMBINEDMODEL_BY_RT_ELEMENT = "searchForCombinedKQIModelsByRT";
    public static final String SEARCH_FOR_COMBINEDMODEL_BY_PACKAGE_ELEMENT = "searchForCombinedKQIModelsByPackage";
    public static final String SEARCH_FOR_COMBINEDMODEL_BY_TEMPLATE_ELEMENT = "searchForCombinedKQIModelsByTemplate";
    public static final String SEARCH_DELETE_COMBINEDMODEL_ELEMENT = "searchDeleteCombinedKQIModels";
    public static final String SEARCH_UPDATE_COMBINEDMODEL_ELEMENT = "searchUpdateCombinedKQIModels";
    public static final String ADD_INSTANTIATION_TAGS_ELEMENT = "addCombinedKQIModelTags";
    public static final String DELETE_INSTANTIATION_TAGS_ELEMENT = "deleteCombinedKQIModelTags";
}
