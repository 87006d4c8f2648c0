package com.caldazo.sm.kqims.om.kqimodel;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.om.exceptions.OMException;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.om.reflection.EntityDescriptor;
import com.caldazo.persist.util.BeanPersistentContent;
import com.caldazo.provision.core.spi.ProvisionableElement;
import com.caldazo.sm.kqims.common.interfaces.DataSourceType;
import com.caldazo.sm.kqims.common.support.DataSourceTypeImpl;
import com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor.util.PersistenceInfoReader;
import com.caldazo.sm.kqims.om.kqimodel.reflection.SimpleKqiModelDescriptor;
import com.caldazo.sm.kqims.om.kqimodel.support.CombinedComputation;
import com.caldazo.sm.kqims.om.kqimodel.support.InstantiationMethod;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiOperatorTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiUnitTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.PersistenceInfo;
import com.caldazo.sm.kqims.om.kqimodel.support.TagEnum;
import com.caldazo.sm.kqims.om.kqimodel.support.WeightUnit;
import com.caldazo.sm.kqims.om.kqimodel.support.WindowType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

public class SimpleKqiModelContent extends KqiModelContent implements SimpleKqiModelValue, Externalizable {

    static final long serialVersionUID = 8662232156198557494L;
    /**
     * Bean metadata for both public view interfaces is built once in the static initializer and
     * shared by all instances.
     */
    static private BeanPersistentContent.BeanData beanData;
    public static final EntityDescriptor myDescriptor;
    static final Integer ZERO = new Integer(0);

    static {
        Class[] publicViewDefinitions = {KqiModelValue.class,SimpleKqiModelValue.class};

        // build a BeanData structure once and for all objects of this type
        beanData =
                BeanPersistentContent.buildBeanAttributeList(publicViewDefinitions,
                                                             BeanPersistentContent.loadPrecomputedHash(SimpleKqiModelContent.class));

        // A missing precomputed hash is only reported on standard error; class loading carries on
        // regardless.
        Object precompHash = BeanPersistentContent.loadPrecomputedHash(SimpleKqiModelContent.class);
        if (precompHash == null) {
            System.err.println("-- for Hash not found for " + SimpleKqiModelContent.class);
        }

        // Instantiate and save the descriptor into myDescriptor
        try {
            myDescriptor = new SimpleKqiModelDescriptor();
        } catch (Exception ex) {
            // lets catch any exceptions related to descriptor
            // constructor.
            // If an exception is thrown, then its an error condition, that
            // must be pointed out early on.
            throw new IllegalStateException("Invalid descriptor class: " + ex);
        }
    }

    private static final Integer DEFAULT_TIMESLICEOFFSET = new Integer(1);
    private final transient PersistenceInfoReader reader = new PersistenceInfoReader();

    private transient String inputs = null;
    private transient String resolvedAliases = null;
    private transient String formulaName = null;
    private transient DataSourceType dataSourceType = null;
    private transient String dataSourceTypeStr = null;
    private transient Boolean promoted = null;
    private transient Integer timeSliceOffset = null;
    
    // protected member variables allow derived classes to become aware of their presence
    protected transient InstantiationMethod instantiationMethod = null;
    protected transient String instantiationMethodStr = null;
    
    // protected member variables allow derived classes to become aware of their presence
    protected transient PersistenceInfo persistenceInfo = null;
    protected transient String persistenceInfoStr = null;
    

    /**
     * constructor for the content
     */
    public SimpleKqiModelContent(com.caldazo.om.reflection.EntityDescriptor descriptor) throws OMIllegalArgumentException {

        super(descriptor);

        promoted = Boolean.TRUE;
        registerProperty("PROMOTED");
        timeSliceOffset = DEFAULT_TIMESLICEOFFSET;
        registerProperty("TIMESLICEOFFSET");
        windowType = new Integer(WindowType.SLIDING.getOrdinal()); 
        registerProperty("WINDOWTYPE"); 
    }

    /**
     * internal method to retreive the (public view specific) BeanData structure
     * for framework supported reflection (needed to have bean like functionality)
     */
    public final BeanPersistentContent.BeanData retrieveBeanAttributeData() {
        return beanData;
    }    

    /**
     * internal method to get the value of the attribute
     * @see SimpleKqiModelValue#getInputs
     */
    public String getInputs() throws OMIllegalStateException {
        // optimisation: already read value is kept in here.
        return this.inputs;
    }

    /**
     * internal method to set the value of the attribute
     * @see SimpleKqiModelValue#setInputs
     */
    public void setInputs(String i) throws OMIllegalArgumentException, OMIllegalStateException {
        // Null is ignored rather than rejected, so the previous value and its registration are
        // kept.
        if (null == i) {
            return;
        }
        this.inputs = i;
        registerProperty("INPUTS");
    }

    /**
     * internal method to get the value of the attribute
     */
    public String getResolvedAliases() {
        // optimisation: already read value is kept in here.
        return this.resolvedAliases;
    }

    /**
     * internal method to set the value of the attribute
     */
    public void setResolvedAliases(String alias) throws OMIllegalArgumentException, OMIllegalStateException {
        if (null == alias) {
            return;
        }
        this.resolvedAliases = alias;
        registerProperty("RESOLVEDALIASES");
    }

    /**
     * internal method to get the value of the attribute
     * @see SimpleKqiModelValue#getFormulaName
     */
    public String getFormulaName() {
        return this.formulaName;
    }

    /**
     * internal method to set the value of the attribute
     * @see SimpleKqiModelValue#setFormulaName
     */
    public void setFormulaName(String f) throws OMIllegalStateException, OMIllegalArgumentException {
        this.formulaName = f;
        registerProperty("FORMULANAME");
    }

    /**
     * internal method to get the value of the attribute
     * @see SimpleKqiModelValue#getDataSourceType
     */
    public String getDataSourceType() throws OMIllegalStateException {
        return this.dataSourceTypeStr;
    }

    /**
     * internal method to set the value of the attribute
     * @see SimpleKqiModelValue#setDataSourceType
     */
    public void setDataSourceType(String d) throws com.caldazo.om.exceptions.OMIllegalArgumentException,
                                                   com.caldazo.om.exceptions.OMIllegalStateException {
        if (null == d) {
            return;
        }
        this.dataSourceTypeStr = d;
        // The string form and the parsed object are both kept in step so that either accessor
        // returns the same data source type.
        this.dataSourceType = new DataSourceTypeImpl(d);
        registerProperty("DATASOURCETYPE");
    }

    /**
     * @see SimpleKqiModelValue#extractDataSourceType
     */
    public DataSourceType extractDataSourceType() {
        return this.dataSourceType;
    }

    /**
     * @see SimpleKqiModelValue#storeDataSourceType
     */
    public void storeDataSourceType(DataSourceType dst) {
        if (null == dst) {
            return;
        }
        this.dataSourceType = dst;
        this.dataSourceTypeStr = this.dataSourceType.toString();
        registerProperty("DATASOURCETYPE");
    }

    /**
     * NOT SUPPORTED BY THE SIMPLE KQI MODEL
     */
    public String getComputation() throws OMIllegalStateException {
        return null;
    }

    /**
     * NOT SUPPORTED BY THE SIMPLE KQI MODEL
     */
    public void setComputation(String computation) throws OMIllegalArgumentException, OMIllegalStateException {
    }

    /**
     * NOT SUPPORTED BY THE SIMPLE KQI MODEL
     */
    public CombinedComputation extractComputation() throws OMIllegalStateException {
        return null;
    }

    /**
     * NOT SUPPORTED BY THE SIMPLE KQI MODEL
     */
    public void storeComputation(CombinedComputation value) {
    }

    /**
     * internal method to get the value of the attribute
     * @see SimpleKqiModelValue#isPromoted
     */
    public Boolean isPromoted() throws OMIllegalStateException {
        return this.promoted;
    }

    /**
     * internal method to set the value of the attribute
     * @see SimpleKqiModelValue#setPromoted
     */
    public void setPromoted(Boolean p) throws OMIllegalArgumentException, OMIllegalStateException {
        if (null == p) {
            return;
        }
        this.promoted = p;
        registerProperty("PROMOTED");
    }

    /**
     * internal method to get the value of the attribute
     * @see SimpleKqiModelValue#isPromoted
     */
    public Boolean getPromoted() throws OMIllegalStateException {
        return isPromoted();
    }

    /**
     * internal method to set the value of the attribute
     * @see SimpleKqiModelValue#setTimeSliceOffSet
     */
    public void setTimeSliceOffSet(Integer t) throws OMIllegalArgumentException, OMIllegalStateException {
        if (null == t) {
            return;
        }
        this.timeSliceOffset = t;
        registerProperty("TIMESLICEOFFSET");
    }

    /**
     * internal method to get the value of the attribute
     * @see SimpleKqiModelValue#getTimeSliceOffSet
     */
    public Integer getTimeSliceOffSet() throws OMIllegalStateException {
        return this.timeSliceOffset;
    }

    /**
     * @see SimpleKqiModelValue#getInstantiationMethod()
     */
    public String getInstantiationMethod() throws OMIllegalStateException {
        return instantiationMethodStr;
    }

    /**
     * @see SimpleKqiModelValue#setInstantiationMethod(java.lang.String)
     */
    public void setInstantiationMethod(String instantiationMethod) throws OMIllegalArgumentException, OMIllegalStateException {
        if (instantiationMethod == null) {
            return;
        }
        this.instantiationMethodStr = instantiationMethod;
        // Each complex attribute keeps both the raw string and its decoded object, and the string
        // is what gets persisted.
        this.instantiationMethod = (InstantiationMethod) decodeComplexAttributeValue(instantiationMethod, new InstantiationMethod());
        registerProperty("INSTANTIATIONMETHOD");
    }

    /**
     * @see SimpleKqiModelValue#extractInstantiationMethod()
     */
    @Override
    public InstantiationMethod extractInstantiationMethod() {
        return instantiationMethod;
    }

    /**
     * @see SimpleKqiModelValue#storeInstantiationMethod(InstantiationMethod)
     */
    @Override
    public void storeInstantiationMethod(InstantiationMethod im) {
        if (null == im) {
            return;
        }
        // If marshalling fails, both the object and the string stay as they were.
        try {
            this.instantiationMethodStr = im.marshal();
            this.instantiationMethod = im;
            registerProperty("INSTANTIATIONMETHOD");
        } catch (OMIllegalStateException e) {
            getTraceAccess().error(e);
        }
    }

    /**
     * @see SimpleKqiModelValue#getPersistenceInfo()
     */
    public String getPersistenceInfo() throws OMIllegalStateException {
        return persistenceInfoStr;
    }

    /**
     * @see SimpleKqiModelValue#setPersistenceInfo(java.lang.String)
     */
    public void setPersistenceInfo(String s) throws OMIllegalArgumentException, OMIllegalStateException {
        if (null == s) {
            return;
        }
        this.persistenceInfoStr = s;
        this.persistenceInfo = (PersistenceInfo) decodeComplexAttributeValue(s, new PersistenceInfo());
        registerProperty("PERSISTENCEINFO");
    }

    /**
     * @see SimpleKqiModelValue#extractPersistenceInfo()
     */
    @Override
    public PersistenceInfo extractPersistenceInfo() {
        return persistenceInfo;
    }

    /**
     * @see SimpleKqiModelValue#storePersistenceInfo(PersistenceInfo)
     */
    @Override
    public void storePersistenceInfo(PersistenceInfo pi) {
        if (null == pi) {
            return;
        }
        try {
            this.persistenceInfoStr = pi.marshal();
            this.persistenceInfo = pi;
            registerProperty("PERSISTENCEINFO");
        } catch (OMIllegalStateException e) {
            getTraceAccess().error(e);
        }
    }

    /**
     * Instruct the object to write it self to an objectstream.
     */
    @Override
    public synchronized void writeExternal(ObjectOutput out) throws IOException {

        // The parent's fields must be written first, and the attributes below must keep this order
        // and these type codes, because readExternal reads them back in the same sequence.
        super.writeExternal(out);

        OMIllegalArgumentException ex = null;
        try {

            // write out the attributes of the content (2 = string, 3 = integer, 4 = boolean)
            writeAttribute("DATASOURCETYPE", (byte) 2, out);
            writeAttribute("FORMULANAME", (byte) 2, out);
            writeAttribute("PROMOTED", (byte) 4, out);
            writeAttribute("RESOLVEDALIASES", (byte) 2, out);
            writeAttribute("TIMESLICEOFFSET", (byte) 3, out);
            writeAttribute("INPUTS", (byte) 2, out);
            writeAttribute("PERSISTENCEINFO", (byte) 2, out);
            writeAttribute("INSTANTIATIONMETHOD", (byte) 2, out);
        }

        // catch the exception so we can wrap it and throw an IOException
        catch (OMIllegalArgumentException e) {
            getTraceAccess().error(e);
            ex = e;
        }

        // throw IOException if the exception was caught
        if (ex != null) {
            throw new IOException("Can't unmarshall KQI model - " + modelName + ". " + ex.getMessage());
        }
    }

    /**
     * Instruct the object to read it self from the objectstream.
     */
    @Override
    public synchronized void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // This mirrors writeExternal field for field; adding, removing or reordering an attribute
        // on one side breaks reading of every stream written by the other.
        super.readExternal(in);

        OMException ex = null;
        try {

            // read in the attributes of the content (2 = string, 3 = integer, 4 = boolean)
            readAttribute("DATASOURCETYPE", (byte) 2, in);
            readAttribute("FORMULANAME", (byte) 2, in);
            readAttribute("PROMOTED", (byte) 4, in);
            readAttribute("RESOLVEDALIASES", (byte) 2, in);
            readAttribute("TIMESLICEOFFSET", (byte) 3, in);
            readAttribute("INPUTS", (byte) 2, in);
            readAttribute("PERSISTENCEINFO", (byte) 2, in);
            readAttribute("INSTANTIATIONMETHOD", (byte) 2, in);
        }

        // catch the exception so we can wrap it and throw an IOException
        catch (OMException e) {
            getTraceAccess().error(e);
            ex = e;
        }

        // throw IOException if the exception was caught
        if (ex != null) {
            throw new IOException("Can't unmarshall KQI model - " + modelName + ". " + ex.getMessage());
        }
    }

    /**
     * METHOD : writeEntityKey
     * DESCRIPTION :
     * @param out - the object stream to write to
     * @exception IOException on marshalling errors
     * @return void
     */
    protected void writeEntityKey( ObjectOutput out ) throws IOException {
        // A leading boolean marks whether a key follows, so a null key can be written and read
        // back as null.
        if ( entityKey != null ) {
            out.writeBoolean(true);
            ((KqiModelKey)entityKey).writeExternal(out);
        } else {
            out.writeBoolean(false);
        }
    }

    /**
     * METHOD : readEntityKey
     * DESCRIPTION :
     * @param in - the objectstream to read from
     * @exception IOException on marshalling errors
     * @return void
     */
    protected void readEntityKey( ObjectInput in ) throws IOException, ClassNotFoundException {
        if (in.readBoolean()) {
            // The key is always rebuilt under the "SimpleKqiModel" name before its fields are read
            // from the stream.
            KqiModelKey key = new KqiModelKey("SimpleKqiModel");
            key.readExternal(in);
            entityKey = key;
        } else {
            entityKey = null;
        }
    }

    /**
     * constructor for the data persistence framework
     */
    public SimpleKqiModelContent() throws OMIllegalArgumentException {
        super(myDescriptor);
    }
    
    public void appendXML(ProvisionableElement doc) throws SAXException {
        ProvisionableElement element = doc.startElement("simpleKQIModel");
        Object attributeValue = super.get("LABEL");
        if (attributeValue!=null) {
            element.attribute("displayLabel", attributeValue.toString());
        }
        // A missing resource type is logged but does not stop the export, so the element is
        // written without that attribute.
        if (super.resourceTypeName!=null){
            element.attribute("resourceType", super.resourceTypeName);
        } else{
            LoggingManager.getLogger(getClass()).error(new IllegalStateException("The resourceTypeName is not set on the CKQI model: " + modelName));
        }

        attributeValue = super.get("DESCRIPTION");
        if (attributeValue!=null) {
            element.attribute("description", attributeValue.toString());
        }
        attributeValue = super.get("DATASOURCETYPE");
        if (attributeValue!=null) {
            element.attribute("datasourceType", attributeValue.toString());
        }
        attributeValue = super.get("CATEGORY");
        if (attributeValue!=null) {
            element.attribute("category", attributeValue.toString());
        }
        
        attributeValue = super.get("UNIT");
        boolean percentageUnit = false;
        if (attributeValue!=null) {
            int unit = new Integer(attributeValue.toString()).intValue();
            // unit type 4 is the percentage unit
            if (unit == KqiUnitTypes.PERCENT.toInteger()) {
                percentageUnit = true;
            }
            element.attribute("unit", KqiUnitTypes.getUnitType(unit).toString());
        }

        attributeValue = super.get("WEIGHTUNIT"); 
        if (attributeValue!=null) { 
            int unit = new Integer(attributeValue.toString()).intValue();
            element.attribute("weightUnit", WeightUnit.getInstance().getUnitName(unit));
        }

        attributeValue = super.get("AGGREGATE");
        if (attributeValue!=null) {
            element.attribute("aggregate", ((Boolean)attributeValue).toString());
        }
        
        PersistenceInfo pi = extractPersistenceInfo();
        if (pi!=null) {
            element.attribute("isPersisted", ""+persistenceInfo.getIsPersisted());
        }
        
        attributeValue = super.get("PROMOTED");
        if (attributeValue!=null) {
            element.attribute("isPromoted", attributeValue.toString());
        }
        attributeValue = super.get("KPI");
        if (attributeValue!=null) {
            element.attribute("isKpi", attributeValue.toString());
        }
        attributeValue = super.get("PACKAGENAME");
        if (attributeValue!=null) {
            element.attribute("package", attributeValue.toString());
        }
        
        ProvisionableElement modelKey = element.startElement("key");
        attributeValue = super.get("MODELNAME");
        if (attributeValue!=null) {
            modelKey.attribute("name", attributeValue.toString());
        }
        attributeValue = super.get("TEMPLATEMODELNAME");
        if (attributeValue!=null) {
            modelKey.attribute("templateModelName", attributeValue.toString());
        }
        modelKey.endElement();
        
        // The instantiation tags element is omitted entirely when there are no tags of that kind,
        // rather than written empty.
        if (super.tagList!=null && super.tagList.getTags(TagEnum.KQIINSTANTIATION).length!=0) {
            ProvisionableElement instantiationTags = element.startElement("instantiationTags");
            String[] tags = super.tagList.getTags(TagEnum.KQIINSTANTIATION);
            for (int i=0; i<tags.length; i++) {
                ProvisionableElement instantiationTag = instantiationTags.startElement("instantiationTag");
                if (tags[i]!=null) {
                    instantiationTag.attribute("name", tags[i]);
                }
                instantiationTag.endElement();
            }
            instantiationTags.endElement();
        }
        
        // Threshold information is written only when contractable is set and true; a null
        // contractable leaves it out.
        if (super.contractable!=null && super.contractable) {
            ProvisionableElement thresholdInfo = element.startElement("thresholdInfo");
            attributeValue = super.get("VIOLATIONTHRESHOLD");
            if (attributeValue!=null) {
                Double valueAsDouble = (Double)attributeValue;
                // A percentage threshold below 1.0 is treated as a fraction and scaled, so 0.95 is
                // written as 95.0, while 1.0 and above is written unchanged.
                if (percentageUnit) {
                    double d = valueAsDouble.doubleValue();
                    if (d < 1.0) {
                        // fractional percentage thresholds are written as 0..100
                        valueAsDouble = new Double(d*100);
                    }
                }
                thresholdInfo.attribute("violationThreshold", valueAsDouble.toString());
            }
            attributeValue = super.get("WARNINGLEVEL");
            if (attributeValue!=null) {
                thresholdInfo.attribute("warningThreshold", attributeValue.toString());
            }
            attributeValue = super.get("OPERATOR");
            if (attributeValue!=null) {
                int operator = new Integer(attributeValue.toString()).intValue();
                thresholdInfo.attribute("operator", KqiOperatorTypes.getOperatorType(operator).toString());
            }
            thresholdInfo.endElement();
        }
        
        // A positive time slice offset with a real formula and real inputs selects a rollup
        // element; "Custom" as the formula or "n/a" as the inputs sends the model past both rollup
        // branches.
        if (formulaName!=null && !formulaName.equals("Custom") &&
            inputs!=null && !inputs.equals("n/a") &&
            timeSliceOffset!=null && timeSliceOffset.compareTo(ZERO)>0) {
            ProvisionableElement rollupElement = null;
            boolean historical = true;
            // A window size other than zero makes the rollup historical and adds a window
            // attribute; a missing window size or one of zero gives a running rollup with no
            // window.
            if (super.get("WINDOWSIZE")!=null && !super.get("WINDOWSIZE").equals(new Integer(0))) {
                rollupElement = element.startElement("historical");
            } else {
                historical = false;
                rollupElement = element.startElement("running");
            }
            attributeValue = super.get("INPUTS");
            if (attributeValue!=null) {
                rollupElement.attribute("input", attributeValue.toString());
            }
            if (historical) {
                attributeValue = super.get("WINDOWSIZE");
                if (attributeValue!=null) {
                    rollupElement.attribute("window", attributeValue.toString());
                }
            }
            attributeValue = super.get("TIMESLICEOFFSET");
            if (attributeValue!=null) {
                rollupElement.attribute("timeslice", attributeValue.toString());
            }
            attributeValue = super.get("FORMULANAME");
            if (attributeValue!=null) {
                rollupElement.attribute("formula", attributeValue.toString());
            }
            if (pi!=null) {
                String hmdlType = pi.getHmdlType();
                if (hmdlType!=null && hmdlType.length()>0) {
                    rollupElement.attribute("persist", hmdlType);
                }
            }
            rollupElement.endElement();
        } else if (formulaName!=null && !formulaName.equals("Custom") &&
                   inputs!=null && !inputs.equals("n/a") &&
                   timeSliceOffset!=null && timeSliceOffset.equals(ZERO)){
            ProvisionableElement formulaElement = element.startElement("kqi");
            // Formula
            String formula = (String) super.get("FORMULANAME");
            if (formula!=null) {
                formulaElement.attribute("expression", formula);
            }
            // Parameters
            String parameters = (String) super.get("INPUTS"); 
            // Inputs are split on "|", so "a|b|c" gives three parameter elements, and empty tokens
            // between adjacent delimiters are dropped by StringTokenizer.
            StringTokenizer st = new StringTokenizer(parameters,"|");
            while (st.hasMoreTokens()) {
                String parameter = st.nextToken();
                ProvisionableElement parameterElement = formulaElement.startElement("parameter");
                if (parameter!=null) {
                    parameterElement.attribute("name", parameter);
                }
                parameterElement.endElement();
            }
            formulaElement.endElement();                           
        } else if (extractPersistenceInfo()!=null) {
            PersistenceInfo persistence = extractPersistenceInfo();
            // Each content has its own reader, so the state that parse sets stays for the extract
            // calls that follow.
            reader.parse(persistence);
            String contextName = reader.extractContextName();
            String processBlockName = reader.extractProcessBlockName();
            String expression = reader.extractExpression();
            String accuracy = reader.extractAccuracyExpression(this);
            String weight = reader.extractWeightExpression(this);
            String resourceVariable = reader.extractResourceVariable(this);
            
            ProvisionableElement kpi = element.startElement("kpi");
            if (contextName!=null) {
                kpi.attribute("contextName", contextName);
            }
            if (processBlockName!=null) {
                kpi.attribute("processBlock", processBlockName);
            }
            if (expression!=null) {
                kpi.attribute("expression", expression);
            }
            if (accuracy!=null && accuracy.trim().length()!=0) {
                kpi.attribute("accuracy", accuracy);
            }
            if (weight!=null && weight.trim().length()!=0) {
                kpi.attribute("weight", weight);
            }            
            if (resourceVariable!=null) {
                kpi.attribute("resourceVariable", resourceVariable);
            }
            kpi.endElement();
        }
        
        super.writeRollup(element);
        element.endElement();
    }
}
