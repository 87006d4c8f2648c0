package com.caldazo.sm.kqims.om.kqimodel;

import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.sm.kqims.common.interfaces.DataSourceType;
import com.caldazo.sm.kqims.om.kqimodel.support.InstantiationMethod;
import com.caldazo.sm.kqims.om.kqimodel.support.PersistenceInfo;

/**
 * This is the simple KQI model view. Most values are held both as a string and as a typed object,
 * and the extract and store methods read or write the typed form directly, without going through
 * the string.
 */
public interface SimpleKqiModelValue extends KqiModelValue {

    /**
     *
     * Returns a String representing the list inputs to the KqiModel.
     * These Strings are seperated with the "|" delimeter.
     *
     * Possible Exceptions that might be thrown are:
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *     If the methods are called when the object is in the HOLLOW state.
     *
     * @return The List of Inputs to the KqiModel
     *
     */
    public String getInputs() throws OMIllegalStateException;

     /**
     *
     * This sets the Inputs for this KQI model. The inputs are a list of Counters
     * and other inputs that are selected when this kqi is created.
     * (Existing data in the instance is replaced)
     *
     * List of exceptions that might be thrown:
     * @exception com.caldazo.om.exceptions.OMIllegalArgumentException
     *     If the user tries to set the input to null or an empty string.
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *      If called when the object is in the HOLLOW state
     *
     * @param inputs the list of the inputs, this has to be set and can not be null.
     *
     * @see #getInputs
     */
     public void setInputs(String inputs)
            throws OMIllegalArgumentException, OMIllegalStateException;


    /**
     * This gets the aliases resolved on the last read
     */
    public String getResolvedAliases();

    /**
     * This sets the used aliases on the last write
     */
    public void setResolvedAliases(String alias)
            throws OMIllegalArgumentException, OMIllegalStateException;

    /**
     *
     * This gets the name of the formula that is used to create the value for the KqiModel.
     *
     * @return String representing the name of the formula that this kqiModel is based on.
     *
     */
    public String getFormulaName() ;

    /**
     *
     * This sets the name of the formula that is used to create the value for the
     * kqi model.
     *
     * Possible exceptions that might be thrown are:
     *
     * @exception com.caldazo.om.exceptions.OMIllegalArgumentException
     *     If the user tries to set the input to null or an empty String.
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *     If the method is called when in the Hollow state.
     */
    public void setFormulaName(String form) throws OMIllegalArgumentException, OMIllegalStateException;

    /**
     * Returns the datasourcetype as a string.  The possible strings are:
     * "common" or "LINUX"
     *
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *     If the method is called when in the hollow state.
     */
    public String getDataSourceType() throws OMIllegalStateException;

    /**
     * This sets the DataSourceType as a string. This string must be either "common" or
     * must match an existing datasource, such as "LINUX" which would have to be configured
     * in the system.
     *
     * Possible exceptions that might be thrown are:
     *
     * @exception com.caldazo.om.exceptions.OMIllegalArgumentException
     *    If the user tries to set the input to null or an empty String.
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *    If the methods are called when the object is in the HOLLOW
     *    state.
     *
     *
     */
    public void setDataSourceType(String datatype)
            throws OMIllegalArgumentException, OMIllegalStateException;

    /**
     * DERIVED KQIS ONLY!
     *
     * This method is used by classes aiming to handle datatype objects in an efficient way, like
     * the Provisioning system.
     * Prevents the method "getDataSourceType" from useless string creations while going to datatype
     * objects.
     *
     * @return DataSourceType
     *    If this is a DERVIED KQIS. If this is a formulaBased KQIS then this method returns null.
     */
    public DataSourceType extractDataSourceType();

    /**
     * DERIVED KQIS ONLY!
     *
     * This method is used by classes aiming to handle datatype objects in an efficient way, like
     * the Provisioning system.
     * Prevents the method "setDataSourceType" from useless string creations while going from datatype
     * objects.
     *
     * @param type DataSourceType
     *    A not null instance of DataSourceType.
     */
    public void storeDataSourceType(DataSourceType type);

    /**
     *
     * This gets the promoted flag of the KQI2MTPHandlerContent, which is needed by the MTPHandlerConfiguration processor
     * as well as the ISIHandler's ConfigurationMessages
     *
     * Possible Exceptions that might be thrown are:
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *     If the methods are called when the object is in the HOLLOW state.
     *
     * @return The promoted flag. Can be null if not set in the attribute
     */
    public Boolean isPromoted() throws OMIllegalStateException;

    /**
     *
     * This gets the promoted flag of the KQI2MTPHandlerContent, which is needed by the MTPHandlerConfiguration processor
     * as well as the ISIHandler's ConfigurationMessages.  It will simple call "isPromotd"
     *
     * Possible Exceptions that might be thrown are:
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *     If the methods are called when the object is in the HOLLOW state.
     *
     * @return The promoted flag. Can be null if not set in the attribute
     */
    public Boolean getPromoted() throws OMIllegalStateException;

    /**
     *
     * This sets the promoted flag of the KQI2MTPHandlerContent. Defaults to true.
     *
     * List of exceptions that might be thrown:
     * @exception com.caldazo.om.exceptions.OMIllegalArgumentException
     *     If the user tries to set the input to null or an empty string.
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *      If called when the object is in the HOLLOW state
     *
     * @param p the promoted value.  Should be either True or False
     *
     * @see #isPromoted
     */
     public void setPromoted(Boolean p) throws OMIllegalArgumentException, OMIllegalStateException;

    /**
     *
     * This gets the timeSliceOffSet
     *
     * Possible Exceptions that might be thrown are:
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *     If the methods are called when the object is in the HOLLOW state.
     *
     * @return The timeSliceOffSet. Can be null if not set.
     */
    public Integer getTimeSliceOffSet() throws OMIllegalStateException;

    /**
     *
     * This sets the timeSliceOffset.  Used for KQI2MTPHandlerContent
     *
     * List of exceptions that might be thrown:
     * @exception com.caldazo.om.exceptions.OMIllegalArgumentException
     *     If the user tries to set the input to null.
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *      If called when the object is in the HOLLOW state
     *
     * @param t new timeSLiceOffset.  should not be null.
     *
     * @see #getTimeSliceOffSet
     */
     public void setTimeSliceOffSet(Integer t) throws OMIllegalArgumentException, OMIllegalStateException;

    /**
     * This method gets the XML representing the instantiation method.
     *
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *     If the methods are called when the object is in the hollow state.
     */
    public String getInstantiationMethod() throws OMIllegalStateException;

    /**
     * This method is used to set the instantiation method.
     *
     * @param xmlInstantiationMethod   XML representing the instantiation method.
     *
     * @exception com.caldazo.om.exceptions.OMIllegalArgumentException
     *    If the user tries to set the input to null or an empty String.
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *    If the methods are called when the object is in the HOLLOW
     *    state.
     */
    public void setInstantiationMethod(String xmlInstantiationMethod) throws OMIllegalArgumentException,
                                                                             OMIllegalStateException;

    /**
     * PROVISIONING (the data conversion layer) USE ONLY!
     *
     * This method is used by classes aiming to handle datatype objects in an efficient way, like
     * the Provisioning system.
     * Prevents the method "getInstantiationMethod" from useless string creations while going to datatype
     * objects.
     *
     * @return InstantiationMethod
     */
    public InstantiationMethod extractInstantiationMethod();

    /**
     * PROVISIONING (the data conversion layer) USE ONLY!
     *
     * This method is used by classes aiming to handle datatype objects in an efficient way, like
     * the Provisioning system.
     * Prevents the method "setInstantiationMethod" from useless string creations while going from
     * InstantiationMethod objects.
     *
     * @param im InstantiationMethod
     */
    public void storeInstantiationMethod(InstantiationMethod im);

    /**
     * This method gets the persistence info in Xml format
     *
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *     If the methods are called when the object is in the hollow state.
     */
    public String getPersistenceInfo() throws OMIllegalStateException;

    /**
     * This method is used to set the persistenceInfo
     *
     * @param s String as xml representing persist info
     *
     * @exception com.caldazo.om.exceptions.OMIllegalArgumentException
     *    If the user tries to set the input to null or an empty String.
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *    If the methods are called when the object is in the HOLLOW
     *    state.
     */
    public void setPersistenceInfo(String s)throws OMIllegalArgumentException,
                                                                             OMIllegalStateException;
    /**
     * PROVISIONING (the data conversion layer) USE ONLY!
     *
     * This method is used by classes aiming to handle datatype objects in an efficient way, like
     * the Provisioning system.
     * Prevents the method "getPersistenceInfo" from useless string creations while going to datatype
     * objects.
     *
     * @return PersistenceInfo
     */
    public PersistenceInfo extractPersistenceInfo() throws OMIllegalStateException;

    /**
     * PROVISIONING (the data conversion layer) USE ONLY!
     *
     * This method is used by classes aiming to handle datatype objects in an efficient way, like
     * the Provisioning system.
     * Prevents the method "setPersistenceInfo" from useless string creations while going from
     * PersistenceInfo objects.
     *
     * @param p PersistenceInfo
     * @exception com.caldazo.om.exceptions.OMIllegalArgumentException
     *    If the user tries to set the to null
     * @exception com.caldazo.om.exceptions.OMIllegalStateException
     *    If the methods are called when the object is in the HOLLOW
     */
    public void storePersistenceInfo(PersistenceInfo p) throws OMIllegalArgumentException, OMIllegalStateException;
}
