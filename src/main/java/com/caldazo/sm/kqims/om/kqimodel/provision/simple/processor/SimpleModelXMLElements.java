/*
 * Names the XML elements and attributes of the simple KQI model format, adding to the common names
 * from KQIModelXMLElements. Parsers and serializers of simple model documents and their
 * provisioning requests can implement it to use the names unqualified, since interface fields are
 * implicitly public static final. The names cover the model element, its historical and running
 * parts, and the kqi, kpi and parameter children. They also cover the create, update, delete,
 * search and tag request elements.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelXMLElements;

/**
 * This interface provides the XML Element names and attributes for the
 * simple KQI model XML format.
 */
public interface SimpleModelXMLElements extends KQIModelXMLElements {

	public static final String SIMPLEMODEL_ELEMENT = "simpleKQIModel";
	public static final String ISPERSISTED_ATTRIBUTE = "isPersisted";
	public static final String ISPROMOTED_ATTRIBUTE = "isPromoted";
        public static final String ISKPI_ATTRIBUTE = "isKpi";
	public static final String HISTORICAL_ELEMENT = "historical";
	public static final String RUNNING_ELEMENT = "running";
	public static final String INPUT_ATTRIBUTE = "input";
	public static final String WINDOW_ATTRIBUTE = "window";
	public static final String TIMESLICE_ATTRIBUTE = "timeslice";
	/**
	 * FORMULA_ATTRIBUTE and PACKAGE_ATTRIBUTE repeat both name and value from
	 * CombinedModelXMLElements. WEIGHTFORMULA_ATTRIBUTE holds the same value as the combined
	 * WEIGHT_FORMULA_ATTRIBUTE under a differently spelled constant name.
	 */
	public static final String FORMULA_ATTRIBUTE = "formula";
	public static final String WEIGHTFORMULA_ATTRIBUTE = "weightFormula";
        public static final String PACKAGE_ATTRIBUTE = "package";
	public static final String KQI_ELEMENT = "kqi";
	public static final String EXPRESSION_ATTRIBUTE = "expression";
	/**
	 * Same string as the inherited WEIGHT_ELEMENT, but this one is read as an attribute, so the
	 * element context decides which is meant.
	 */
	public static final String WEIGHT_ATTRIBUTE = "weight";
        /**
         * VARIABLEAGGR_ATTRIBUTE equals the inherited AGGREGATE_ATTRIBUTE, and
         * VARIABLENAME_ATTRIBUTE equals MODELNAME_ATTRIBUTE. They can only be told apart by the
         * parameter element they belong to.
         */
        public static final String PARAMETER_ELEMENT = "parameter";
        public static final String VARIABLENAME_ATTRIBUTE = "name";
        public static final String VARIABLEMODEL_ATTRIBUTE = "model";
        public static final String VARIABLEAGGR_ATTRIBUTE = "aggregate";
	public static final String KPI_ELEMENT = "kpi";
        public static final String CONTEXTNAME_ATTRIBUTE = "contextName";
        public static final String PROCESSBLOCK_ATTRIBUTE = "processBlock";
        public static final String ACCURACY_ATTRIBUTE = "accuracy";
        public static final String RESOURCEVARIABLE_ATTRIBUTE = "resourceVariable";
        public static final String DATASOURCETYPE_ATTRIBUTE = "datasourceType";
        /**
         * Each request element mirrors a combined model request, with Simple in place of Combined.
         */
        public static final String CREATE_SIMPLEMODEL_ELEMENT = "createSimpleKQIModel";
        public static final String CREATE_OR_UPDATE_SIMPLEMODEL_ELEMENT = "createOrUpdateSimpleKQIModel";
        public static final String DELETE_SIMPLEMODEL_ELEMENT = "deleteSimpleKQIModel";
        public static final String UPDATE_SIMPLEMODEL_ELEMENT = "updateSimpleKQIModel";
        public static final String SEARCH_DELETE_SIMPLEMODEL_ELEMENT = "searchDeleteSimpleKQIModels";
        public static final String SEARCH_UPDATE_SIMPLEMODEL_ELEMENT = "searchUpdateSimpleKQIModels";
        public static final String SEARCH_FOR_ALL_SIMPLEMODEL_ELEMENT = "searchForAllSimpleKQIModels";
        public static final String SEARCH_FOR_SIMPLEMODEL_BY_CATEGORY_ELEMENT = "searchForSimpleKQIModelsByCategory";
        public static final String SEARCH_FOR_SIMPLEMODEL_BY_RT_ELEMENT = "searchForSimpleKQIModelsByRT";
        public static final String SEARCH_FOR_SIMPLEMODEL_BY_TEMPLATE_ELEMENT = "searchForSimpleKQIModelsByTemplate";
        public static final String SEARCH_FOR_SIMPLEMODEL_BY_PACKAGE_ELEMENT = "searchForSimpleKQIModelsByPackage";
        /**
         * These tag request names share their constant names with CombinedModelXMLElements but
         * differ in value. Code implementing both interfaces must write
         * SimpleModelXMLElements.ADD_INSTANTIATION_TAGS_ELEMENT to get this one.
         */
        public static final String ADD_INSTANTIATION_TAGS_ELEMENT = "addSimpleKQIModelTags";
        public static final String DELETE_INSTANTIATION_TAGS_ELEMENT = "deleteSimpleKQIModelTags";
        public static final String HMDL_TYPE = "persist";
}
