package com.ibm.sa.sqm.slo.service.validation;

import com.caldazo.util.LocalResource;

import java.text.MessageFormat;

/**
 * Numeric error codes grouped by range: 0 to 99 general, 100 rule, 200 expression, 300 priority,
 * 400 rule row, 1000 parser, 2000 validation. The decimal string of each code is the key used to
 * look up its message in the bundle.
 */
public class ErrorCodes {
	// General errors
	public static final int UNEXPECTED_ERROR = 0;
	public static final int NO_SLO_NAME = 1;
	public static final int INVALID_SLO_NAME = 2;
	public static final int DUPLICATE_SLO_NAME = 3;
	public static final int NO_KQIMODEL = 4;
	public static final int INVALID_KQIMODEL = 5;
	public static final int NO_AGGR_ALGORITHM = 6;
	public static final int INVALID_AGGR_ALGORITHM = 7;
	public static final int NO_ROLLUP_LEVEL = 8;
	public static final int INVALID_ROLLUP_LEVEL = 9;
	public static final int NO_DIMENSION = 10;
	public static final int INVALID_DIMENSION = 11;
	public static final int NO_DIMENSION_SHOULD_BE_SPECIFIED = 12;
	public static final int NO_AGG_ALGORITHM_SHOULD_BE_SPECIFIED = 13;
	public static final int NO_AGG_WARNING_SHOULD_BE_SPECIFIED = 14;
	public static final int NO_AGG_VIOLATION_SHOULD_BE_SPECIFIED = 15;
	public static final int INVALID_PACKAGE_NAME = 16;
	// Rule level errors
	public static final int NO_RULES = 100;
	public static final int TOO_MANY_RULES = 101;
	public static final int INCONSISTENT_RULE_TAGS = 102;
	public static final int NO_TAGS = 103;
	public static final int INVALID_TAG = 104;
	public static final int INCONSISTENT_RULE_PRIORITIES = 105;
	public static final int TOO_MANY_WILDCARD_TAGS = 106;
	public static final int DUPLICATE_TAGS = 107;
	public static final int DUPLICATE_RULE_PRIORITY = 108;
	public static final int TAGS_TOO_LONG = 109;
	public static final int DUPLICATE_TAGS_WITHIN_RULE = 110;
	// Expression errors
	public static final int NO_EXPR = 200;
	public static final int INVALID_WARNING_EXPR = 201;
	public static final int INVALID_VIOLATION_EXPR = 202;
	public static final int INVALID_EXPR = 203;
	
	public static final int NO_AGGR_EXPR = 204;
	public static final int INVALID_AGGR_WARNING_EXPR = 205;
	public static final int INVALID_AGGR_VIOLATION_EXPR = 206;
	public static final int INVALID_AGGR_EXPR = 207;
	
	public static final int WARNING_EXPR_TOO_LONG = 208;
	public static final int VIOLATION_EXPR_TOO_LONG = 209;
	public static final int AGGR_WARNING_EXPR_TOO_LONG = 210;
	public static final int AGGR_VIOLATION_EXPR_TOO_LONG = 211;
	
	
	// Prio errors
	public static final int NO_PRIORITY = 300;
	public static final int INVALID_PRIORITY = 301;
	public static final int INVALID_RULE_NAME = 302;
	public static final int INVALID_TAGS = 303;
	
	public static final int RULE_NAME_TOO_LONG = 305;
	public static final int RULE_NAME_NOT_UNIQUE = 306;
	
	// RULE row errors
	public static final int RULE_NOT_EXPECTED = 400;
	
	// Parser errors
	public static final int INVALID_ROW = 1000;
	public static final int MISSING_FIELD = 1001;
	public static final int UNEXPECTED_FIELD = 1002;
	
	// Validation errors
	public static final int NO_CONNECTION = 2000;

	
	
	private final static String RESOURCE_BUNDLE = "sqm/slo/validation";
	/**
	 * The bundle is loaded once when the class is loaded and is shared by all callers.
	 */
	private static LocalResource bundle = new LocalResource(RESOURCE_BUNDLE);

	
	private ErrorCodes () {
		
	}
	
	/**
	 * Static function to obtain an error item
	 * @param code the error code
	 * @return the error message pattern
	 */
	public static String readErrorString(int code) {
		// For example, code 101 is looked up under the key "101".
		String errorPattern = bundle.loadString(Integer.toString(code));

		// A missing or empty message falls back to a text that contains the code, so callers never
		// get null or an empty string.
		if (errorPattern == null || errorPattern.length() == 0) 
			errorPattern = "Failed to load the SLO error message for code: " + code;
		return errorPattern;		
	}
	
	/**
	 * Static function that reads the error string and formats it.
	 * 
	 * @param code the error code
	 * @param args the arguments
	 * @return the completed string
	 */
	public static String readErrorString(int code, Object[] args) {
		// The pattern goes through MessageFormat, so a single quote in a bundle message is treated
		// as an escape and braces mark placeholders such as {0}.
		return MessageFormat.format(readErrorString(code), args);
	}

}
