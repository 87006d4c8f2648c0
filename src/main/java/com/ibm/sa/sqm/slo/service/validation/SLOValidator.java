package com.ibm.sa.sqm.slo.service.validation;

import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.validation.rules.SLOKQIModelRule;
import com.ibm.sa.sqm.slo.service.validation.rules.SLORulesRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates SLOs: checks the name and package, then runs SLOKQIModelRule and SLORulesRule.
 */
public class SLOValidator {

	private static final SLOValidator instance = new SLOValidator();

	private final GenericValidator[] validators = { new SLOKQIModelRule(), new SLORulesRule() };

	private SLOValidator() {
	}

	public static SLOValidator getInstance() {
		return instance;
	}

	/**
	 * Validates a raw SLO for create or update and fills the resolved SLO.
	 * 
	 * @return all errors found, never null
	 */
	public List<ValidateError> validateSLOForCreateUpdate(SloRaw raw, int scope, Slo resolved) {
		List<ValidateError> errors = new ArrayList<ValidateError>();
		String name = raw.getName();
		// A missing or blank name stops validation at once with only that error; nothing is
		// resolved.
		if (name == null || name.trim().length() == 0) {
			errors.add(new ValidateError(ErrorCodes.NO_SLO_NAME, null, null, 1));
			return errors;
		}
		// Names and packages over 128 characters are errors, but validation goes on, so all
		// findings come back together.
		if (name.length() > 128)
			errors.add(new ValidateError(ErrorCodes.INVALID_SLO_NAME, new Object[] { name }, null, 1));
		if (raw.getPackageName() != null && raw.getPackageName().length() > 128)
			errors.add(new ValidateError(ErrorCodes.INVALID_PACKAGE_NAME, new Object[] { raw.getPackageName(), name }, null, 1));
		resolved.setName(name);
		resolved.setPackageName(raw.getPackageName());
		// The validators run in array order, SLOKQIModelRule before SLORulesRule, all filling the
		// same resolved SLO.
		for (GenericValidator validator : validators)
			errors.addAll(validator.validateCreateUpdate(raw, scope, resolved));
		return errors;
	}
}
