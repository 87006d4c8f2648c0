/*
 * Builds the fallback rule used when an SLO names no rules. The constructor reads the model's
 * operator, violation threshold, unit and warning level once and turns them into "value <operator>
 * <threshold>" strings. getDefaultRule then wraps those strings in a wildcard rule. The SLO's
 * model must already be set, as SLOKQIModelRule does, before construction; getDefaultRule also
 * reads the SLO's composite flag.
 */
package com.ibm.sa.sqm.slo.service.validation.rules;

import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiOperatorTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiUnitTypes;
import com.ibm.sa.sqm.slo.service.SloRule;
import com.ibm.sa.sqm.slo.service.validation.SloRaw;

/**
 * Generate a default rule based on the SLO
 *
 */
public class DefaultRuleGenerator {

	SloRaw slo;
	KqiModelValue model;
	KqiOperatorTypes operator;
	
	String warningExpression = null;
	String violationExpression = null;
	Double violationThreshold = null;
	Integer warningLevel = null;
	public static String DEFAULT_RULE_NAME = "GeneratedDefaultRule";
	
	public DefaultRuleGenerator(SloRaw slo) {
		this.slo = slo;
		this.model = slo.getModel();
		this.operator = model.extractOperator();
		// If OMIllegalStateException escapes a call in this block, any expression not yet assigned
		// stays null. A failure while reading the threshold or warning level leaves both
		// expressions null, so getDefaultRule returns null.
		try {
			this.violationThreshold = model.getViolationThreshold();
			this.warningLevel = model.getWarningLevel();
			// Without a violation threshold no expression is built at all, not even a warning one.
			if(violationThreshold != null) {
				StringBuilder buf = new StringBuilder();
				buf.append("value ");
				buf.append(operator.toString());
				buf.append(" ");
				
				// Percent thresholds are scaled before either expression is built, for example
				// 0.95 becomes 95.0. The warning threshold is therefore derived from the scaled
				// value.
				if (KqiUnitTypes.PERCENT.toInteger().equals(model.getUnit()))
					this.violationThreshold *= 100.0;
				
				buf.append(this.violationThreshold);
				violationExpression = buf.toString();
				if(this.warningLevel != null) {
					buf.setLength(0);
					buf.append("value ");
					buf.append(operator.toString());
					buf.append(" ");
					buf.append(getWarningThreshold());
					warningExpression = buf.toString();
				}
			}
		}
		catch (OMIllegalStateException oise){
			// just want to catch if the exception is thrown
		}
	}
	
	public SloRule getDefaultRule() {
		if(violationExpression == null) return null;
		
		// Priority 1 and tag "*" make this the single wildcard rule. Aggregate copies are added
		// only for composite resources, where SLORulesRule.compileRule demands an aggregation
		// expression.
		SloRule r = new SloRule();
		r.setPriority(1);
		r.setTag("*");
		r.setName(DEFAULT_RULE_NAME);
		r.setViolation(violationExpression);
		if(warningExpression != null) {
			r.setWarning(warningExpression);
		}
		
		if(slo.getCompositeResource()) {
			r.setAggregateViolation(violationExpression);
			if(warningExpression != null) {
				r.setAggregateWarning(warningExpression);
			}
		}
		
		return r;
	}

	public String getWarningExpression() {
		return warningExpression;
	}

	public String getViolationExpression() {
		return violationExpression;
	}
		
	/**
	 * Shifts the threshold by warningLevel percent. For example, with 95.0 and level 10: LOWER or
	 * LOWER_EQUALS gives 104.5, GREATER or GREATER_EQUALS gives 85.5, and any other operator gives
	 * 9.5. The result is narrowed to float, and that float value is what gets appended to the
	 * expression.
	 */
	private float getWarningThreshold() {
		float threshold = 0;
		if (operator.equals(KqiOperatorTypes.LOWER) || operator.equals(KqiOperatorTypes.LOWER_EQUALS)) {
			threshold = (float)(this.violationThreshold + (this.violationThreshold * this.warningLevel)/100.0);
		} else if (operator.equals(KqiOperatorTypes.GREATER) || operator.equals(KqiOperatorTypes.GREATER_EQUALS)) {
			threshold = (float)(this.violationThreshold - (this.violationThreshold * this.warningLevel)/100.0);
		}else {
			threshold = (float)(this.violationThreshold*this.warningLevel/100.0);  //Base behaviour
		}
		return threshold;
	}
}
