/*
 * Validates and resolves the KQI model part of an SLO being created or updated. It looks up the
 * named model, finds its resource type in the RTCache and picks a rollup level. It then checks the
 * aggregation algorithm and dimension according to whether that type is composite. Results go to
 * the raw SLO (model, resource type name, composite flag, rollup level), where later checks such
 * as SLORulesRule read them, and to the resolved SLO. Some errors end validation at once; others
 * are collected so several can be reported together.
 */
package com.ibm.sa.sqm.slo.service.validation.rules;

import com.caldazo.om.common.EntityKey;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSession;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.kqims.om.kqimodel.support.AggregationAlgorithm;
import com.caldazo.sm.kqims.om.kqimodel.support.RollupFormula;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sm.rm.cache.spi.CachedResourceType;
import com.caldazo.sm.rm.dom.type.ResourceTypeValue;
import com.caldazo.sm.rm.dom.type.support.RollupLevel;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.validation.ErrorCodes;
import com.ibm.sa.sqm.slo.service.validation.GenericValidator;
import com.ibm.sa.sqm.slo.service.validation.SloRaw;
import com.ibm.sa.sqm.slo.service.validation.ValidateError;

import java.util.ArrayList;
import java.util.List;

/**
 * Check the KQI model, rollup level, aggregation algorithm and dimension of an SLO
 *
 */
public final class SLOKQIModelRule extends GenericValidator {

	KqiModelMultiManagementSession session = null;
		
	@Override
	protected List<ValidateError> validateCreateUpdate(SloRaw slo, int scope, Slo resolved) {
		
		List<ValidateError> errors = new ArrayList<ValidateError>();				
		String modelName = slo.getModelname();
		// len holds the trimmed length. A name over 50 characters is reported, but checking
		// continues with the lookup.
		int len = 0;
		
		if (modelName != null)
			len = modelName.trim().length();
		
		if (modelName == null || len == 0) {
			errors.add(makeError(ErrorCodes.NO_KQIMODEL, new Object[]{slo.getName()})); // 4 NoModel_Message
			return errors;
		} 
		else if(len > 50) {
			errors.add(makeError(ErrorCodes.INVALID_KQIMODEL, new Object[]{modelName, slo.getName()})); // 5 InvalidModel_Message
 
		}
		resolved.setModelname(slo.getModelname());

		KqiModelValue mv = null;
		
		KqiModelMultiManagementSessionServant kqiServer = KqiModelMultiManagementSessionServant.getInstance();
		
		// An OMIllegalArgumentException and a null result are both reported as an invalid model.
		// Any other exception is reported with code 2000 and its message.
		try {
			mv = (KqiModelValue) kqiServer.findKqiModel(slo.getModelname());      // get KqiModelValue from model name

		} catch (OMIllegalArgumentException omaex) {
			errors.add(makeError(ErrorCodes.INVALID_KQIMODEL, new Object[]{slo.getModelname(), slo.getName()})); // 5 InvalidModel_Message
			
			return errors;
		} catch (Exception ex) {
			errors.add(makeError(2000, new Object[]{ex.getMessage()})); // any other exception return internal server error/exception
			return errors;
		}
		
		if (mv == null) {
			errors.add(makeError(ErrorCodes.INVALID_KQIMODEL, new Object[]{slo.getModelname(), slo.getName()})); // 5 InvalidModel_Message
			return errors;
		}
		
		
		// Stored on the raw SLO so DefaultRuleGenerator and SLORulesRule can read the model later.
		slo.setModel(mv);
		EntityKey key = mv.extractResourceTypeKey();
		CachedResourceType rt = RTCache.getInstance().getResourceType(key);
			
		// Record the resource type name and whether it is composite
		if (rt != null) {
			slo.setResourceTypeName(rt.getName());
			if (rt.getType().equals(ResourceTypeValue.Type.COMPOSITE))
				slo.setCompositeResource(true);
		}		
		
		RollupLevel rollupLevel = null;
		
		// An explicitly named rollup level takes precedence. Otherwise the model's own rollup
		// level is used. A resource type not in the cache has no levels, so error 8 follows.
		if(slo.getRollupLevelUnresolved() != null && slo.getRollupLevelUnresolved().trim().length() != 0){
			// Matching is exact and case-sensitive, and the first level with that name wins.
			for(int i=0; rt != null && i<rt.getLevels().length; i++){
				if(slo.getRollupLevelUnresolved().equals(rt.getLevels()[i].getName())){
					rollupLevel = rt.getLevels()[i];
					break;
				}
			}
		}else{
			// The level whose id equals the model's rollup id is chosen.
			for(int i=0; rt != null && i<rt.getLevels().length; i++){
				if(mv.getRollupId().intValue() == rt.getLevels()[i].getId()){
					rollupLevel = rt.getLevels()[i];
					break;
				}
			}
		}
		
		if (rollupLevel == null) {
			errors.add(makeError(ErrorCodes.NO_ROLLUP_LEVEL, new Object[]{slo.getName()}));				
			return errors;
		}		

		// A level other than the model's own is accepted only if its id appears somewhere in the
		// rollup formula's level-id table. With no formula, such a level is rejected.
		RollupFormula rf = mv.extractRollupComputation();
		if(rollupLevel.getId() != mv.getRollupId().intValue()){
			if(rf == null){
				errors.add(makeError(ErrorCodes.INVALID_ROLLUP_LEVEL, new Object[]{slo.getRollupLevelUnresolved(), mv.getModelName(), slo.getName()}));				
				return errors;
			}else{
				boolean match = false;
				int[][] lvls = rf.getRollupLevelIds();
				for(int i=0; i<lvls.length; i++){
					for(int j=0; j< lvls[i].length; j++){
						if(lvls[i][j] == rollupLevel.getId()){
							match = true;
							slo.setRollupLevel(rollupLevel.getId());
							// The break leaves only the inner loop. The outer loop keeps scanning,
							// but match stays true.
							break;
						}
					}
				}
				if(match == false){
					errors.add(makeError(ErrorCodes.INVALID_ROLLUP_LEVEL, new Object[]{slo.getRollupLevelUnresolved(), mv.getModelName(), slo.getName()}));				
					return errors;
				}
			}
		}
		
		// The count of base levels bounds the dimension range checked below; a level without base
		// levels counts as one.
		RollupLevel[] sourceRollupLevels = rollupLevel.getBaseLevels();	

		if (sourceRollupLevels == null)
			sourceRollupLevels = new RollupLevel[] {rollupLevel};
		
		resolved.setRollupLevel(rollupLevel.getId());

		boolean hasAa  = false;
		boolean hasDim = false;
		AggregationAlgorithm aA = AggregationAlgorithm.None;
		
		
		String dimensionStr  = slo.getDimensionUnresolved();
		
		if (dimensionStr != null && dimensionStr.trim().length() > 0)
			hasDim = true;
		
		String aAStr = slo.getAaUnresolved();
		if (aAStr != null && aAStr.trim().length() > 0) {
			aA = AggregationAlgorithm.getByXML(aAStr);
			hasAa = true;
		}		
		
		// For composite types an algorithm the SLO did not give defaults to WMean. It is replaced
		// by the formula's value formula, or failing that its SQL value formula, when that parses
		// to an accepted algorithm. An algorithm the SLO gives must itself be accepted.
		if (rt.getType().equals(ResourceTypeValue.Type.COMPOSITE)) {

			if (!hasAa) {
				aA = AggregationAlgorithm.WMean;
				if(rf != null){
					AggregationAlgorithm rollupAA = null;
					if(rf.getValueFormula() != null && rf.getValueFormula().trim().length() >0){
						rollupAA = AggregationAlgorithm.getByXML(rf.getValueFormula());
					} else if(rf.getSqlValueFormula() != null && rf.getSqlValueFormula().trim().length() >0){
						rollupAA = AggregationAlgorithm.getByXML(rf.getSqlValueFormula());
					}
					if(rollupAA != null && isValidAggAlgorithm(rollupAA))
						aA = rollupAA;
				}
			}else{
				if(!isValidAggAlgorithm(aA)){
					errors.add(makeError(ErrorCodes.INVALID_AGGR_ALGORITHM, new Object[]{slo.getName()}));
				}
			}
			
			if (!hasDim) {
				errors.add(makeError(ErrorCodes.NO_DIMENSION, new Object[]{mv.getModelName(), slo.getName()}));
			}
			else {
				// dimension stays -1 when the string is neither an integer nor a base type name,
				// so the range check fails. For example, with three base levels "2" passes and is
				// stored as 1, while "0" or "4" is reported.
				int dimension = -1;

				// A dimension given by name is translated to its 1-based position among the base types
				try {
					dimension = Integer.parseInt(dimensionStr);
				} catch (NumberFormatException nfex) {
					for (int i = 0; i < rt.getBaseTypes().length; i++) {
						if (rt.getBaseTypes()[i].getName().equalsIgnoreCase(dimensionStr)) {
							dimension = i + 1;
							break;
						}
					}
				}
				
				// The valid range is 1 to the number of base levels of the chosen rollup level,
				// or 1 alone for a level without base levels (the single-level fallback above).
				if (dimension <=0 ||dimension > sourceRollupLevels.length)
					errors.add(makeError(ErrorCodes.INVALID_DIMENSION, new Object[]{mv.getModelName(), slo.getName()}));
				
				// The user gives a 1-based dimension, the database stores it 0-based
				int databaseDimension = dimension - 1; 
				resolved.setDimension(databaseDimension);
			}
		}else if(!rt.getType().equals(ResourceTypeValue.Type.COMPOSITE)){
			// aA is still None unless the SLO gave one, so any supplied algorithm other than
			// NotApplicable is reported. A supplied dimension is reported too.
			if(!aA.equals(AggregationAlgorithm.None) && !aA.equals(AggregationAlgorithm.NotApplicable)){
				errors.add(makeError(ErrorCodes.NO_AGG_ALGORITHM_SHOULD_BE_SPECIFIED, new Object[]{mv.getModelName(), slo.getName()}));
			}
			if(hasDim){
				errors.add(makeError(ErrorCodes.NO_DIMENSION_SHOULD_BE_SPECIFIED, new Object[]{mv.getModelName(), slo.getName()}));
			}
		}

		// These are written even when errors were added above, so the resolved SLO carries the
		// type name and algorithm either way.
		resolved.setResourceTypeName(rt.getName());
		resolved.setAa(aA);
		
		return errors;
	}

	@Override
	public String getId() {
		return SLOKQIModelRule.class.getName();
	}
	
	/**
	 * Accepts only algorithms whose ordinal is 1, 3, 4, 5 or 8. The same set governs defaults
	 * taken from the rollup formula and explicitly given values.
	 */
	private boolean isValidAggAlgorithm(AggregationAlgorithm alg){
		switch(alg.getOrdinal()){		
			case 1 : return true;
			case 3 : return true;
			case 4 : return true;
			case 5 : return true;
			case 8 : return true;
		}
		return false;
	}
}
