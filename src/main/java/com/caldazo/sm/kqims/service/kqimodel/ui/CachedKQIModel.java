/*
 * Keeps a copy of one KQI model value's attributes in plain fields for UI use. The constructor
 * copies a KqiModelValue in through initialize, and merge calls initialize again to refresh an
 * existing entry. For most fields, a getter that throws OMIllegalStateException or returns null
 * leaves that field's earlier value in place. Per-use flags such as the matching rollup level, the
 * driving-model flag and resource aggregation are set only through their setters.
 * isHasDrilldown(int) combines the model's own drilldown flag with its rollup formula's flag, and
 * compareTo orders models by name, ignoring case.
 */
package com.caldazo.sm.kqims.service.kqimodel.ui;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelConstants;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.support.CalculationMethod;
import com.caldazo.sm.kqims.om.kqimodel.support.RollupFormula;
import com.caldazo.sm.kqims.om.kqimodel.support.WeightUnit;
import com.caldazo.sm.rm.dom.type.ResourceTypeKey;

public class CachedKQIModel implements Comparable<CachedKQIModel> {
	private static CTLogger log = 
		LoggingManager.getLogger(CachedKQIModel.class);
	
	private String description = null;
	private boolean isCombined = false;
	private String modelName = null;
	private String friendlyName = null;
	private boolean isDeleted = false;
	private String category = null;
	private ResourceTypeKey resourceType = null;
	/**
	 * Stays 0 until a model value supplies a non-null rollup id; isHasDrilldown(int) compares it
	 * with the requested level.
	 */
	private int rollupLevel;
	private boolean isContractable = false;
	private boolean isCombinable = false;
	private boolean isPeriodic = false;
	private boolean isAggregate = false;
	private long version=0;
	/**
	 * unitType and operatorType stay -1 until a model value supplies a non-null unit or operator.
	 */
	private int unitType=-1;
	private int operatorType=-1;
	private int warningLevel = 0;
	private double violation = 0;
	private Object modelKey = null;
	/**
	 * Stays -1 only until initialize reaches the weight unit step without an exception; that step
	 * then stores either the supplied unit or WEIGHT_UNIT_NOT_SET.
	 */
	private int weightUnitType = -1;
	private String weightUnitString = null;
    private int windowType=0;
	private RollupFormula rollupFormula = null;
	private boolean isRollupOnly = false;
	
	// transient fields
	private transient int matchingRollupLevel = -1;
	/**
	 * These flags, along with matchingRollupLevel above, are never assigned by initialize, so a
	 * merge keeps whatever the setters last stored.
	 */
	private transient boolean isDrivingModel = false;
	private transient boolean enableResourceAgg = false;
	/**
	 * Set to true for combined models, and for simple models only when the formula name is
	 * "Expression"; any other value type keeps the previous setting.
	 */
	private transient boolean hasDrilldown;
	
	public CachedKQIModel(KqiModelValue kmv) {
		initialize(kmv);
	}
	
	/**
	 * Leaves modelName null, so compareTo cannot be used on this instance until setModelName is
	 * called.
	 */
	public CachedKQIModel() {
		
	}
	/**
	 * Creates a model with only its name set
	 * @param modelName The model name
	 */
	public CachedKQIModel(String modelName) { 
		this.modelName = modelName;
	}

	/**
	 * Most reads sit in their own try block, so one failing getter skips only its own field and
	 * the rest are still copied.
	 */
	private void initialize(KqiModelValue kmv) {
		
		// simple fields
		try {
			description = kmv.getDescription();
		} catch (OMIllegalStateException s) {
			//ignore
		}
		// Both values share one try block: if getModelName throws, category is not read and both
		// keep their old values; if getCategory throws, modelName has already been updated.
		try {
			modelName = kmv.getModelName();
			category = kmv.getCategory();
		} catch (OMIllegalStateException s) {
			//ignore
		}
		try {
			friendlyName = kmv.getLabel();
		} catch (OMIllegalStateException s) {
			//ignore
		}
		// Assigned outside any guard, so a merge replaces the resource type with whatever the new
		// value returns, including null.
		resourceType = kmv.extractResourceTypeKey();
		try {
			Boolean value = kmv.isContractable();
			if (value != null) {	
				isContractable = value;
			}
		} catch (OMIllegalStateException s) {
			//ignore
		}  
		
		// A null rollup id leaves rollupLevel unchanged, so a merge keeps the previous level.
		Integer rollupId = kmv.getRollupId();
		if(rollupId!=null) {
		    this.rollupLevel = rollupId;
		}
		
		// combined models
		if (kmv instanceof CombinedKqiModelValue) {
			isCombined = true;
			hasDrilldown = true;
			CombinedKqiModelValue ckmv = (CombinedKqiModelValue)kmv;
			CalculationMethod cm = ckmv.extractCalculationMethod();
			try {
			    // True only when the computation formula equals "RollupOnly" exactly, including
			    // case; if extractComputation throws, the earlier value is kept.
			    isRollupOnly = ckmv.extractComputation().getFormula().equals("RollupOnly");
			} catch(OMIllegalStateException oise) {
			    // ignore
			}
			// Set on every read, so a merge with a model that is no longer periodic clears it.
			isPeriodic = cm == CalculationMethod.Periodic;
		} else if (kmv instanceof SimpleKqiModelValue) {
			// For simple models, drilldown depends only on the formula name; for example, a model
			// whose formula name is "Expression" gets true.
			hasDrilldown = "Expression".equals(((SimpleKqiModelValue)kmv).getFormulaName());
		}
		try {
			Boolean value = kmv.isCombinable();
			if (value != null) {	
				isCombinable = value;
			}
		} catch (OMIllegalStateException s) {
			//ignore
		} 
		try {
			version = kmv.getLastUpdateVersionNumber();
		} catch (OMIllegalStateException s) {
			//ignore
		}
		try {
			modelKey = kmv.getEntityKey();
		} catch (OMIllegalStateException s) {
			//ignore
		}
		try {
			Integer unit = kmv.getUnit();
			if (unit != null) {
				unitType = unit;
			}
		} catch (OMIllegalStateException s) {
			//ignore
		}
		try {
			Integer operator = kmv.getOperator();
			if (operator != null) {
				operatorType = operator;
			}
		} catch (OMIllegalStateException s) {
			//ignore
		}
		try {
			Double value = kmv.getViolationThreshold();
			if (value != null) {
				violation = value;
			}
		} catch (OMIllegalStateException s) {
			//ignore
		}
		try {
			Integer value = kmv.getWarningLevel();
			if (value != null) {
				warningLevel = value;
			}
		} catch (OMIllegalStateException s) {
			//ignore
		}
	    try {
	        Boolean value = kmv.isAggregate();
	        if(value!=null)
	            isAggregate = value.booleanValue();
	    } catch(OMIllegalStateException s) {
	        //ignore
	    }
	    try {
	        Integer weightUnit = kmv.getWeightUnit();
	        if(weightUnit!=null) {
	            // setWeightUnitType also looks up weightUnitString from WeightUnit, so the type
	            // and its name are updated together.
	            setWeightUnitType(weightUnit);
	            weightUnitString = WeightUnit.getInstance().getUnitName(weightUnit);
	        } else {
	            // A missing weight unit is stored as WEIGHT_UNIT_NOT_SET, and setWeightUnitType
	            // looks up the name for that constant as well.
	            setWeightUnitType(KqiModelConstants.WEIGHT_UNIT_NOT_SET);
	        }
	    } catch(OMIllegalStateException s) {
	        //ignore
	    }
        try {
            Integer value = kmv.getWindowType();
            if(value!=null)
                windowType = value.intValue();
        } catch(OMIllegalStateException s) {
            //ignore
        }
        
        // Assigned outside any guard, so a merge can replace the formula with null;
        // isHasDrilldown(int) then depends only on hasDrilldown.
        rollupFormula = kmv.extractRollupComputation();
        
		// The guard keeps the multi-line toString text from being built when debug level 4 logging
		// is off.
		if (log.isDebug4On()) {
			log.debug4("created CachedKQIEntity:" + toString());
		}
	}	
	
	/**
	 * Refreshes this entry in place rather than replacing it, so callers holding a reference see
	 * the new values; fields the new value cannot supply keep their old contents.
	 */
	protected void merge(KqiModelValue value) {
		if (log.isDebug4On()) {
			log.debug4("merging CachedKQIEntity:" + toString());
		}
		initialize(value);
		if (log.isDebug4On()) {
			log.debug4("merged CachedKQIEntity:" + toString());
		}		
	}


	public String getCategory() {
		return category;
	}


	public void setCategory(String category) {
		this.category = category;
	}


	public boolean isCombinable() {
		return isCombinable;
	}


	public void setCombinable(boolean isCombinable) {
		this.isCombinable = isCombinable;
	}


	public boolean isContractable() {
		return isContractable;
	}


	public void setContractable(boolean isContractable) {
		this.isContractable = isContractable;
	}


	public boolean isPeriodic() {
		return isPeriodic;
	}


	public void setPeriodic(boolean isPeriodic) {
		this.isPeriodic = isPeriodic;
	}


	public ResourceTypeKey getResourceType() {
		return resourceType;
	}


	public void setResourceType(ResourceTypeKey resourceType) {
		this.resourceType = resourceType;
	}


	public long getVersion() {
		return version;
	}


	public void setVersion(long version) {
		this.version = version;
	}


	public boolean isDeleted() {
		return isDeleted;
	}


	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getFriendlyName() {
		return friendlyName;
	}


	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}


	public boolean isCombined() {
		return isCombined;
	}


	public void setCombined(boolean isCombined) {
		this.isCombined = isCombined;
	}


	public String getModelName() {
		return modelName;
	}


	public void setModelName(String modelName) {
		this.modelName = modelName;
	}


	public Object getModelKey() {
		return modelKey;
	}


	public void setModelKey(Object modelKey) {
		this.modelKey = modelKey;
	}


	public int getOperatorType() {
		return operatorType;
	}


	public void setOperatorType(int operatorType) {
		this.operatorType = operatorType;
	}


	public int getUnitType() {
		return unitType;
	}


	public void setUnitType(int unitType) {
		this.unitType = unitType;
	}


	public double getViolation() {
		return violation;
	}


	public void setViolation(double violation) {
		this.violation = violation;
	}


	public int getWarningLevel() {
		return warningLevel;
	}


	public void setWarningLevel(int warningLevel) {
		this.warningLevel = warningLevel;
	}
	
	public boolean isAggregate() {
		return isAggregate;
	}
	
	public void setAggregate(boolean isAggregate) {
		this.isAggregate = isAggregate;
	}
	
	/**
	 * Stores the type and immediately looks up its display name, so getWeightUnitString stays in
	 * step with getWeightUnitType.
	 */
	public void setWeightUnitType(int type) {
		this.weightUnitType = type;
		weightUnitString = WeightUnit.getInstance().getUnitName(type);
	}
	  
	public int getWeightUnitType() {
		return weightUnitType;
	} 
	
	public String getWeightUnitString() {
		return weightUnitString;
	} 
    
    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }
    
    public int getWindowType() {
        return windowType;
    }

    /** 
     * Gets the rollup level of this model.
     * 
     * @return rollup level id
     */
    public int getRollupLevel() {
        return rollupLevel;
    }
    
    /**
     * Sets the rollup level id
     * 
     * @param rollupLevel rollup level id
     */
    public void setRollupLevel(int rollupLevel) {
        this.rollupLevel = rollupLevel;
    }
    
    public RollupFormula getRollupFormula() {
    	return rollupFormula;
    }
    
    public void setRollupFormula(RollupFormula rollupFormula) {
    	this.rollupFormula = rollupFormula;
    }
    
    public boolean isRollupOnly() {
    	return isRollupOnly;
    }
	/**
	 * Gets the <i>transient</i> matching roll up level, or -1 if it
	 * has not been set
	 * @return level id matching roll up level
	 */
	public int getMatchingRollupLevel() {
		return matchingRollupLevel;
	}
	/**
	 * Sets the <i>transient</i> matching roll up level.
	 * @param matchingLevel the transient roll up level to set
	 */
	public void setMatchingRollupLevel(int matchingLevel) {
		matchingRollupLevel = matchingLevel;
	}
	/**
	 * Sets the <i>transient</i> driving model flag.
	 * @param isDrivingModel <tt>true</tt> to indicate that this model
	 * is the driving model
	 */
	public void setDrivingModel(boolean isDrivingModel) {
		this.isDrivingModel = isDrivingModel;
	}
	/**
	 * Returns <i>transient</i> driving model flag.
	 * @return the <i>transient</i> driving model flag
	 */
	public boolean isDrivingModel() {
		return isDrivingModel;
	}
    /**
     * Returns <i>transient</i> flag to include resources instantiated by descendant resources.
     * @return the <i>transient</i> resource aggregation flag
     */
	public boolean isResourceAggregationEnabled() {
		return enableResourceAgg;
	}	
	/**
	 * Sets the <i>transient</i> resource aggregation flag.
	 * @param enableResourceAgg <tt>true</tt> to enable resource aggregation for <tt>this</tt> model.
	 * @see #isResourceAggregationEnabled
	 */
	public void setResourceAggregationEnabled(boolean enableResourceAgg) {
		this.enableResourceAgg = enableResourceAgg;		
	}
    /**
     * Builds the multi-line dump used by the debug logs; it leaves out category, window type, the
     * rollup fields and the per-use flags.
     */
    public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n -------------");
		buffer.append("\n\tmodel:");
		buffer.append(modelName);
		buffer.append("\n\tfriendly:");
		buffer.append(friendlyName);
		buffer.append("\n\tdescription:");
		buffer.append(description);
		buffer.append("\n\tresource type:");
		buffer.append(getResourceType());	
		buffer.append("\n\tversion:");
		buffer.append(getVersion());	
			buffer.append("\n\tcombinable:");
		buffer.append(isCombinable());	
		buffer.append("\n\tcombined:");
		buffer.append(isCombined());
		buffer.append("\n\tcontractable:");
		buffer.append(isContractable());	
		buffer.append("\n\tdeleted:");
		buffer.append(isDeleted());	
		buffer.append("\n\tperiodic:");
		buffer.append(isPeriodic());	
		buffer.append("\n\tunit type:");
		buffer.append(unitType);	
		buffer.append("\n\toperator type:");
		buffer.append(operatorType);	
		buffer.append("\n\twarning:");
		buffer.append(warningLevel);	
		buffer.append("\n\tviolation:");
		buffer.append(violation);	
		buffer.append("\n\tmodel key:");
		buffer.append(modelKey);	
		buffer.append("\n\taggregate:");
		buffer.append(isAggregate);	
		buffer.append("\n\tweight unit:");
		buffer.append(weightUnitType);	
    	return buffer.toString();
    }
	/**
	 * Both model names must be non-null; names that differ only in case, such as "Abc" and "abc",
	 * compare as 0.
	 */
	public int compareTo(CachedKQIModel ckm) {
		return modelName.compareToIgnoreCase(ckm.getModelName());
	}

	/**
	 * Returns <tt>true</tt> to indicate that this model has a drilldown attribute.
	 * @return <tt>true</tt> to indicate that this model has a drilldown attribute
	 */
	public boolean isHasDrilldown() {
		return hasDrilldown;
	}

	/**
	 * Returns <tt>true</tt> to indicate that this model has a drilldown for the specified roll up level.
	 * @param levelId rollup level id
	 * @return <tt>true</tt> to indicate that this model has a drilldown attribute
	 */
	public boolean isHasDrilldown(int levelId) {
		// A model that has drilldown on its own reports it for every level, whatever levelId is.
		if(hasDrilldown)
			return true;
		
		// The formula's flag applies only to levels other than the model's own; for example, with
		// rollupLevel 21 and a formula flagged for drilldown, levelId 31 gives true and levelId 21
		// gives false.
		if(rollupLevel != levelId && rollupFormula!=null) {
			return rollupFormula.isWithDrilldown();
		}
		
		return false;
	}
}
