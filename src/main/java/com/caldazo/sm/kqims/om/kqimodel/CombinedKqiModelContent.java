package com.caldazo.sm.kqims.om.kqimodel;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.om.exceptions.OMException;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.om.reflection.EntityDescriptor;
import com.caldazo.persist.util.BeanPersistentContent;
import com.caldazo.provision.core.spi.ProvisionableElement;
import com.caldazo.sm.kqims.om.kqimodel.reflection.CombinedKqiModelDescriptor;
import com.caldazo.sm.kqims.om.kqimodel.support.CalculationMethod;
import com.caldazo.sm.kqims.om.kqimodel.support.CombinedComputation;
import com.caldazo.sm.kqims.om.kqimodel.support.ComputationParameter;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiOperatorTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiPeriodicityUnits;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiUnitTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.TagEnum;
import com.caldazo.sm.kqims.om.kqimodel.support.WeightUnit;
import com.caldazo.sm.kqims.om.kqimodel.support.WindowType;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sm.rm.cache.spi.CachedResourceType;
import com.caldazo.sm.rm.dom.type.support.RollupLevel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/** Object Model for a CombinedKQI definition */
public class CombinedKqiModelContent extends KqiModelContent implements CombinedKqiModelValue, Externalizable
{
  static final long serialVersionUID= 7821318770073278246L;

  /** Instantiation tags specific to a CombinedKQI. */
  private static List<String> combinedInstantionTagList = new ArrayList<String>();

  /** Beans data to be stored. */
  private static BeanPersistentContent.BeanData beanData;

  /** Descriptor of the CombinedKQI entity. */
  public static final EntityDescriptor myDescriptor;

  static {
    // Attributes of both value interfaces are persisted, so getters declared on either one take
    // part in bean storage.
    Class[] beanClasses = new Class[] {
      KqiModelValue.class,
      CombinedKqiModelValue.class
    };
    // The precomputed hash is loaded here for the bean list and again below only to report when it
    // is missing; a missing hash still lets class loading continue.
    beanData = BeanPersistentContent.buildBeanAttributeList(beanClasses,
                                           BeanPersistentContent.loadPrecomputedHash(CombinedKqiModelContent.class));

    Object precompHash = BeanPersistentContent.loadPrecomputedHash(CombinedKqiModelContent.class);
    if(precompHash == null) {
      System.err.println( new StringBuilder().append("-- for Hash not found for ").append(CombinedKqiModelContent.class).toString());
    }
    try {
      // A descriptor failure is rethrown as IllegalStateException, which fails class
      // initialisation, so the class cannot be used at all afterwards.
      myDescriptor = new CombinedKqiModelDescriptor();
    }
    catch(Exception ex) {
      throw new IllegalStateException("Invalid descriptor class: " + ex);
    }
  }


  protected transient Boolean combinable= null;

  /**
   * Fragment computation definition.<ul>
   * <li>For combined KQIs, this is the whole combination used.
   * <li>Attribute of type NONQUERYABLE  (not persisted but transmitted in .writeExternal()/.readExternal()).
   */
  protected transient String computation= null;

  private transient CalculationMethod calculationMethod= null;

  private transient String calculationMethodStr= null;

  protected transient Integer periodicity= null;

  protected transient Integer periodicityUnit= null;



  /**
   * Class constructor for bean initialisation
   * @param descriptor
   * @throws OMIllegalArgumentException
   */
  public CombinedKqiModelContent(EntityDescriptor descriptor)
    throws OMIllegalArgumentException
  {
    super(descriptor);

    // add the instantiation tags which are specific to this child class (CombinedKQI)
    try {
      // Specific tags are added on top of whatever the parent constructor stored. A failure is
      // only traced, so the object is still built without them.
      storeInstantiationTags(combinedInstantionTagList);
    }
    catch(OMException e) {
      getTraceAccess().error(e);
    }
  }


  /**
   * Default constructor.<br>
   * It instantiate a new CombinedKqiModel object.
   * @throws OMIllegalArgumentException
   */
  public CombinedKqiModelContent()
    throws OMIllegalArgumentException
  {
    // The no-arg path uses the shared static descriptor and, unlike the other constructor, stores
    // no combined-specific instantiation tags.
    super(myDescriptor);
  }

  /** @return Beans data to be stored
   * @see com.caldazo.persist.util.BeanPersistentContent#retrieveBeanAttributeData()
   */
  public final BeanPersistentContent.BeanData retrieveBeanAttributeData()
  {
    return beanData;
  }

  /** @return the Computation
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelValue#getComputation()
   */
  public String getComputation()
    throws OMIllegalStateException
  {
    return computation;
  }

  /** Raw set of the computation of this CombinedKQI.<br>
   * @param computation As a String<br> <br>-> registerProperty("COMPUTATION")
   * @throws OMIllegalArgumentException if the computation is null
   * @throws OMIllegalStateException
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent#setComputation(java.lang.String)
   */
  public void setComputation(String computation)
    throws OMIllegalArgumentException, OMIllegalStateException
  {
    // Checks the content
    if (null == computation) {
      // Null is rejected here, while storeComputation silently ignores null; clearing the
      // computation is not possible through either setter.
      throw new OMIllegalArgumentException("Computation cannot be null.");
    }

    this.computation= computation;
    // Marks COMPUTATION as changed so it is picked up by the property tracking; skipping this
    // would leave the new value unregistered.
    registerProperty("COMPUTATION");
  }

  /** Extract of the stored computation.<br>
   * @return An instance of computation loaded from the stored (XML) value
   * @throws OMIllegalStateException
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelValue#extractComputation()
   */
  public CombinedComputation extractComputation()
    throws OMIllegalStateException
  {
    if (computation == null) {
      // No stored computation gives null rather than an empty CombinedComputation, so callers must
      // check for null.
      return null;
    }

    try {
      return (CombinedComputation)new CombinedComputation().unmarshal(computation);
    }
    catch(OMIllegalArgumentException e)  {
      getTraceAccess().error(e);
      // A stored string that cannot be unmarshalled is reported as a state error, because the
      // object holds bad data rather than the caller passing bad input.
      throw new OMIllegalStateException(e.getMessage());
    }
  }

  /** Stores a set of parameters computation as XML
   * @param computation e.g. as a CombinedComputation object
   * @throws OMIllegalStateException
   * @throws OMIllegalArgumentException
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent#storeComputation(com.caldazo.sm.kqims.om.kqimodel.support.CombinedComputation)
   */
  public void storeComputation(CombinedComputation computation)
    throws OMIllegalStateException, OMIllegalArgumentException
  {
    if (computation == null) {
      // Null is ignored and keeps the previous computation.
      return;
    }

    this.computation= computation.marshal();

    registerProperty("COMPUTATION");
  }


  /** Overload as Combined KQI definitively can not be a KPI!
   * @return false
   * @throws OMIllegalStateException
   * @see com.caldazo.sm.kqims.om.kqimodel.KqiModelContent#isKpi()
   */
  public Boolean isKpi()
    throws OMIllegalStateException
  {
    // Always false regardless of stored data; a combined KQI is never treated as a KPI.
    return Boolean.FALSE;
  }

  /** Raw get of the calculation method.<br>
   * @return the raw method value as a String.
   * @throws OMIllegalStateException
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelValue#getCalculationMethod()
   */
  public String getCalculationMethod()
    throws OMIllegalStateException
  {
    return calculationMethodStr;
  }

  /** Raw set of the CalculationMethod.<br>
   * @param calculationMethod The CalculationMethod as String<br><br> registerProperty("CALCULATIONMETHOD")
   * @throws OMIllegalArgumentException
   * @throws OMIllegalStateException
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent#setCalculationMethod(java.lang.String)
   */
  public void setCalculationMethod(String calculationMethod)
    throws OMIllegalArgumentException, OMIllegalStateException
  {
    // Checks the content
    if (calculationMethod == null) {
      // Null leaves both the string and the parsed method unchanged and registers nothing.
      return;
    }

    calculationMethodStr= calculationMethod;
    // The raw string and the parsed method are kept side by side; both must be updated together so
    // the getters agree.
    this.calculationMethod= CalculationMethod.getCalculationMethod(calculationMethod);

    registerProperty("CALCULATIONMETHOD");
  }


  /** Extract the calculation method for this CombinedKQI.<br>
   * @return The CalculationMethod
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelValue#extractCalculationMethod()
   */
  public CalculationMethod extractCalculationMethod()
  {
    return this.calculationMethod;
  }

  /** Stores the CalculationMethod for this CombinedKQI
   * @param calculationMethod e.g is a CalculationMethod object.
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent#storeCalculationMethod(com.caldazo.sm.kqims.om.kqimodel.support.CalculationMethod)
   */
  public void storeCalculationMethod(CalculationMethod calculationMethod)
  {
    if (calculationMethod == null) {
      return;
    }

    // The object is assigned before marshalling; if marshal fails, calculationMethod is updated
    // but calculationMethodStr keeps its old value and nothing is registered.
    this.calculationMethod= calculationMethod;

    try {
      this.calculationMethodStr= calculationMethod.marshal();
      registerProperty("CALCULATIONMETHOD");
    }
    catch(OMIllegalStateException e) {
      getTraceAccess().error(e);
    }
  }


  /** @return the raw Integer periodicity value, or null if not set
   * @throws OMIllegalStateException
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent#getPeriodicity()
   */
  public Integer getPeriodicity()
    throws OMIllegalStateException
  {
    return this.periodicity;
  }

  /** @return the raw Integer periodicityUnit value, or null if not set
   * @throws OMIllegalStateException
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent#getPeriodicityUnit()
   */
  public Integer getPeriodicityUnit()
    throws OMIllegalStateException
  {
    return this.periodicityUnit;
  }

  /**
   * Sets the periodicity interpretation (e.g 2; Week)<br>
   * Used if computation mode = Periodic.<br>
   * @param periodicityUnit As an Integer value
   * @throws OMIllegalArgumentException
   * @throws OMIllegalStateException
   * registerProperty("PERIODICITYUNIT")
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent#setPeriodicityUnit(java.lang.Integer)
   */
  public void setPeriodicityUnit(Integer periodicityUnit)
    throws OMIllegalArgumentException, OMIllegalStateException
  {
    // Null is accepted here and clears the unit, unlike computation and calculation method.
    this.periodicityUnit= periodicityUnit;
    registerProperty("PERIODICITYUNIT");
  }

  /**
   * Sets the interpretative periodicity value.<br>
   * Used if computation mode = Periodic.<br>
   * @param periodicity As an Integer value
   * @throws OMIllegalArgumentException
   * @throws OMIllegalStateException
   *  registerProperty("PERIODICITY");
   * @see com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent#setPeriodicity(java.lang.Integer)
   */
  public void setPeriodicity(Integer periodicity)
    throws OMIllegalArgumentException, OMIllegalStateException
  {
    this.periodicity= periodicity;

    registerProperty("PERIODICITY");
  }

  /**
   * Method part of the communication mechanism.<br>
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  public synchronized void writeExternal(ObjectOutput out)
    throws IOException
  {
    super.writeExternal(out);
    try {
      // Fields go out in a fixed order after the parent's fields; readExternal must read the same
      // names with the same type codes in the same order, or the stream is misaligned.
      writeAttribute("CALCULATIONMETHOD",  (byte) 2, out);
      writeAttribute("PERIODICITY",  (byte) 3, out);
      writeAttribute("PERIODICITYUNIT", (byte) 3, out);
      writeAttribute("COMPUTATION",  (byte) 2, out);
      writeAttribute("TIMEOUT", (byte) 3, out);
    }
    catch(OMIllegalArgumentException e) {
      getTraceAccess().error(e);
      // The message says "unmarshall" although this is the write path; the caller only sees an
      // IOException naming the model.
      throw new IOException("Can't unmarshall KQI model - " + modelName + ". " + e.getMessage());
    }
  }

  /**
   * Method part of the communication mechanism.<br>
   * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
   */
  public synchronized void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    try {
      // Mirrors writeExternal exactly: same names, same type codes, same order. Adding or moving a
      // field needs the same change on both sides.
      readAttribute("CALCULATIONMETHOD",  (byte) 2, in);
      readAttribute("PERIODICITY",  (byte) 3, in);
      readAttribute("PERIODICITYUNIT", (byte) 3, in);
      readAttribute("COMPUTATION",  (byte) 2, in);
      readAttribute("TIMEOUT", (byte) 3, in);
    }
    catch(OMException e) {
      getTraceAccess().error(e);
      throw new IOException("Can't unmarshall KQI model - " + modelName + ". " + e.getMessage());
    }
  }


  /** @see com.caldazo.om.model.generic.GenericPersistentContent#writeEntityKey(java.io.ObjectOutput)
   */
  protected void writeEntityKey(ObjectOutput out) throws IOException
  {
    // A leading boolean flags whether a key follows, so a null key round-trips as null;
    // readEntityKey must read the flag first.
    if (entityKey != null) {
      out.writeBoolean(true);
      ((KqiModelKey)entityKey).writeExternal(out);
    }
    else {
      out.writeBoolean(false);
    }
  }

  /** @see com.caldazo.om.model.generic.GenericPersistentContent#readEntityKey(java.io.ObjectInput)
   */
  protected void readEntityKey(ObjectInput in) throws IOException, ClassNotFoundException
  {
    if (in.readBoolean()) {
      // The key is always rebuilt with the "CombinedKqiModel" type before reading its fields.
      KqiModelKey key=  new KqiModelKey("CombinedKqiModel");
      key.readExternal(in);
      entityKey= key;
    }
    else {
      entityKey= null;
    }
  }


  /** Appends this object as an XML fragment to the parent XML element.<br>
   * Starts and ends its own "combinedKQIModel" element.
   * @param document The parent XML element the fragment is being appended to.
   * @throws SAXException
   */
  public void appendXML(ProvisionableElement document)
    throws SAXException
  {
    ProvisionableElement combinedElement=  document.startElement("combinedKQIModel");
    Object value=  super.get("LABEL");
    if(value != null) {
      combinedElement.attribute("displayLabel", value.toString());
    }

    // The label is kept under this name only for the error messages below; the rest of the method
    // reuses value.
    Object displayLabel=  value;    // value stored on next line
    value=  super.get("RESOURCETYPE");
    if(super.resourceTypeName != null) {
      combinedElement.attribute("resourceType", super.resourceTypeName);

      // Resolve the rollupLevel name...
      // We need to go to the resourceTypes manager and find the level name based on the number.
      CachedResourceType rt= RTCache.getInstance().getResourceType(super.resourceTypeName);
      if(rt != null) {
        String rollupLevelName= null;
        if(rollupIdentifier != null) {

          // Reads ROLLUPID while the guard checks rollupIdentifier; a null ROLLUPID here would
          // fail on unboxing.
          int rollupId= (Integer)super.get("ROLLUPID");

          RollupLevel rl= rt.findRollupLevel(rollupId);
          if(rl != null) {
            rollupLevelName= rl.getName();
          }
        }

        if(rollupLevelName != null) {
          combinedElement.attribute("rollup", rollupLevelName);
        } else {
          // A missing rollup is logged, not thrown, so the XML is still written without a rollup
          // attribute.
          LoggingManager.getLogger(this.getClass()).error(new IllegalStateException(
            "Failed to resolve the rollup level name for the CKQI model: " + displayLabel));
        }
      }
    } else {
      LoggingManager.getLogger(this.getClass()).error(new IllegalStateException(
        "The resourceTypeName is not set on the CKQI model: " + displayLabel));
    }


    value=  super.get("DESCRIPTION");
    if(value != null) {
      combinedElement.attribute("description", value.toString());
    }

    value=  super.get("CATEGORY");
    if(value != null) {
      combinedElement.attribute("category", value.toString());
    }


    value=  super.get("UNIT");
    boolean isPercentageUnit=  false;
    if(value != null) {
      int unit=  new Integer(value.toString()).intValue();
      combinedElement.attribute("unit", KqiUnitTypes.getUnitType(unit).toString());
      // Unit code 4 marks percentage units, which changes how the violation threshold is written
      // below.
      if(unit == KqiUnitTypes.PERCENT.toInteger()) {
        isPercentageUnit=  true;
      }
    }

    value=  super.get("WEIGHTUNIT");
    if(value != null) {
      int unit=  new Integer(value.toString()).intValue();
      combinedElement.attribute("weightUnit", WeightUnit.getInstance().getUnitName(unit));
    }

    value=  super.get("AGGREGATE");
    if(value != null) {
      combinedElement.attribute("aggregate", ((Boolean)value).toString());
    }

    value=  super.get("TIMEOUT");
    if(value != null) {
      combinedElement.attribute("timeout", value.toString());
    }

    value=  super.get("PACKAGENAME");
    if(value != null) {
      combinedElement.attribute("package", value.toString());
    }

    ProvisionableElement keyElement=  combinedElement.startElement("key");
      value=  super.get("MODELNAME");
    if(value != null) {
      keyElement.attribute("name", value.toString());
    }
    keyElement.endElement();

    // Instantiation tags (Optional)...
    if((super.tagList != null) && (super.tagList.getTags(TagEnum.KQIINSTANTIATION).length != 0)) {
      ProvisionableElement tagsElement=  combinedElement.startElement("instantiationTags");

      String[] tags=  super.tagList.getTags(TagEnum.KQIINSTANTIATION);

      for(int i= 0; i < tags.length; i++) {
        ProvisionableElement tagElement=  tagsElement.startElement("instantiationTag");

        if(tags[i] != null) {
          tagElement.attribute("name", tags[i]);
        }
        tagElement.endElement();
      }

      tagsElement.endElement();
    }


    // Contractable...
    if((super.contractable != null) && (super.contractable == true)) {

      ProvisionableElement contractElement=  combinedElement.startElement("thresholdInfo");

      value=  super.get("VIOLATIONTHRESHOLD");
      if(value != null) {

        Double valueAsDouble= (Double)value;

        // Percentage thresholds stored as a fraction are written in 0 -> 100 units
        if(isPercentageUnit) {
          double d= valueAsDouble.doubleValue();
          // Values below 1 are taken to be fractions, for example 0.95 is written as 95.0; values
          // of 1 or more are written as they are, so 1 stays 1.0 and does not become 100.
          if(d < 1) {
            valueAsDouble= new Double(d * 100);
          }
        }

        contractElement.attribute("violationThreshold", valueAsDouble.toString());
      }

      value=  super.get("WARNINGLEVEL");
      if(value != null) {
        contractElement.attribute("warningThreshold", value.toString());
      }

      value=  super.get("OPERATOR");
      if(value != null) {
        int operator=  new Integer(value.toString()).intValue();
        contractElement.attribute("operator", KqiOperatorTypes.getOperatorType(operator).toString());
      }

      contractElement.endElement();
    }

    // Try to get the computation and stick the components in...
    CombinedComputation computation=  null;
    try {
      // The computation is only parsed when a calculation method is set, because without one no
      // computation element is written.
      if(calculationMethod != null) {
        computation=  extractComputation();
      }
    }
    catch(Exception e) {
      // A computation that cannot be parsed is logged and treated as absent, so the element is
      // still written, just without formula and parameters.
      LoggingManager.getLogger(this.getClass()).error(e);
    }

    if(calculationMethod != null) {
      // Any method other than Instant is written as a periodic computation.
      if(calculationMethod.equals(CalculationMethod.Instant)) {
        ProvisionableElement instantElement=  combinedElement.startElement("instantComputation");

        if(computation != null) {

          value=  computation.getFormula();
          if(value != null) {
            instantElement.attribute("formula", value.toString());
          }
          value=  computation.getWeightFormula();
          if(value != null) {
            instantElement.attribute("weightFormula", value.toString());
          }
        }

        try {
          appendComputationComponents(instantElement, computation, false, displayLabel);
        }
        catch(Exception e) {
          LoggingManager.getLogger(this.getClass()).error(e);
        }


        instantElement.endElement();
      } else {
        // Write Periodic info...
        ProvisionableElement periodicElement=  combinedElement.startElement("periodicComputation");

        if(computation != null) {

          value=  computation.getFormula();
          if(value != null) {
            periodicElement.attribute("formula", value.toString());
          }
          value=  computation.getWeightFormula();
          if(value != null) {
            periodicElement.attribute("weightFormula", value.toString());
          }
        }

        Integer wType=  (Integer)super.get("WINDOWTYPE");
        WindowType windowType=  null;
        if(wType != null) {
          windowType=  WindowType.getWindowType(wType.intValue());
        }

        if(windowType != null) {
          periodicElement.attribute("windowType", windowType.getKey());

          // To-date windows carry no periodicity or window size; those are written only for other
          // window types.
          if(windowType.isToDate() == false) {

            value=  super.get("PERIODICITY");
            if(value != null) {
              periodicElement.attribute("periodicity", value.toString());
            }

            value=  super.get("PERIODICITYUNIT");
            if(value != null) {
              // The stored unit code is converted to its unit name; the value is parsed from its
              // string form, so any number type works.
              periodicElement.attribute("periodicityUnit", KqiPeriodicityUnits.getPeriodicityUnit(Integer.parseInt(
                                                                                                              value.toString())).toString());
            }

            value=  super.get("WINDOWSIZE");
            if(value != null) {
              periodicElement.attribute("windowSize", value.toString());
            }
          }
        }

        try {
          appendComputationComponents(periodicElement, computation, true, displayLabel);
        }
        catch(Exception e) {
          LoggingManager.getLogger(this.getClass()).error(e);
        }


        periodicElement.endElement();
      }
    }


    // Rollup output is written by the parent inside this element, before it is closed.
    super.writeRollup(combinedElement);


    combinedElement.endElement();
  } // end appendXML

  /**
   * Appends the parameters and their weights to the computation element during writing with the appendXML() method.
   * This information is specific to a combined KQI package.
   */
  private void appendComputationComponents(ProvisionableElement fragment, CombinedComputation computation, boolean periodic, Object displayLabel)
    throws SAXException
  {
    // No computation means no parameter elements; callers pass null when parsing failed.
    if(computation == null) {
      return; // Nothing to append
    }

    ComputationParameter[] parameters=  computation.getParameters();
    for(int i= 0; i < parameters.length; i++) {
      ProvisionableElement parameterElement=  fragment.startElement("parameter");

      ComputationParameter param=  parameters[i];

      parameterElement.attribute("name", param.getName());
      parameterElement.attribute("model", param.getModelName());
      // Prefixed with an empty string so a primitive weight is turned into text.
      parameterElement.attribute("weight", "" + param.getParameterWeight());

      // Get the params rollup level (e.g CELL)...
      // We need to lookup every resourceType to see if it contains a level which will match.
      RollupLevel rollupLevel=  null;
      RTCache cache=  RTCache.getInstance();
      // The parameter holds only a rollup id, so every cached resource type is searched and the
      // first type with a matching level wins; if several types share the id, the name comes from
      // whichever type is listed first.
      for(String rtName: cache.getTypeNames()) {
        CachedResourceType rt=  cache.getResourceType(rtName);

        RollupLevel level=  rt.findRollupLevel(param.getRollupLevel());
        if(level != null) {

          // found a resourceType with a rollup level associated with the id.
          rollupLevel=  level;
          break;
        }
      }

      // use rollupLevel name...
      if(rollupLevel != null) {
        parameterElement.attribute("rollup", rollupLevel.getName());
      } else {
        // An unresolved rollup is logged and the parameter is still written without a rollup
        // attribute.
        LoggingManager.getLogger(this.getClass()).error(
            new IllegalStateException("Failed to resolve the rollup level for the computation parameter [name=" +
                param.getName() + ", modelName=" + param.getModelName() + "] on CKQI model " + displayLabel));
      }


      parameterElement.attribute("resourceAggregation", param.getResourceAggregation().toString());
      if(periodic == true) {
        // Temporal aggregation only applies to periodic computations, so it is omitted for instant
        // ones.
        parameterElement.attribute("temporalAggregation", param.getTemporalAggregation().toString());
      }

      // The isWeight attribute is written only when true; absence means false.
      if(param.isWeightAttribute() == true) {
          parameterElement.attribute("isWeight", Boolean.toString(param.isWeightAttribute()));
      }
      parameterElement.endElement();
    }
  } // end appendComputationComponents
} // end class
