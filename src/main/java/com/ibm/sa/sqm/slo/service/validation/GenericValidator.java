package com.ibm.sa.sqm.slo.service.validation;

import com.ibm.sa.sqm.slo.service.Slo;

import java.util.List;

/**
 * Base of the SLO validators. Each checks part of a raw SLO and fills in the resolved SLO.
 */
public abstract class GenericValidator {

	/** Validator settings. */
	protected final Settings properties = new Settings();

	/**
	 * Validates a raw SLO for create or update.
	 * 
	 * @param slo the SLO as parsed
	 * @param scope the validation scope (0)
	 * @param resolved the SLO to fill with the resolved values
	 * @return the errors found, never null
	 */
	protected abstract List<ValidateError> validateCreateUpdate(SloRaw slo, int scope, Slo resolved);

	/** @return the validator id */
	public abstract String getId();

	/** @return a fatal error with this code and message arguments */
	protected ValidateError makeError(int code, Object[] args) {
		// Type 1 makes it fatal; no row prefix is set.
		return new ValidateError(code, args, null, 1);
	}

	/** @return a fatal error about the rule with this priority and these tags */
	protected ValidateError makeError(int code, Object[] args, String priority, String tags) {
		// Blank tags leave the tags part out: priority "3" gives "Rule (priority 3)", and tags
		// "a|b" give "Rule (priority 3, tags a|b)".
		boolean noTags = tags == null || tags.trim().length() == 0;
		return new ValidateError(code, args, "Rule (priority " + priority + (noTags ? "" : ", tags " + tags) + ")", 1);
	}

	/**
	 * Validator settings, read from the system properties "sqm.slo.validation." + key.
	 */
	public static class Settings {
		/** @return the setting, or the default when it is not set */
		public boolean getBoolean(String key, boolean defaultValue) {
			String value = System.getProperty("sqm.slo.validation." + key);
			// Boolean.parseBoolean reads any value other than "true", in any case, as false.
			return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
		}
	}
}
