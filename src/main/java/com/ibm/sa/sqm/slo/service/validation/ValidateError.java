package com.ibm.sa.sqm.slo.service.validation;

/**
 * One validation finding: an ErrorCodes code with its message arguments.
 */
public class ValidateError {

	private final int errorCode;
	private final Object[] arguments;
	private final String csvPrefixString;
	private final int type;

	/**
	 * @param errorCode an ErrorCodes value
	 * @param arguments the message arguments
	 * @param csvPrefixString text naming the rule row the error is about, or null
	 * @param type 0 for a warning, 1 for a fatal error
	 */
	public ValidateError(int errorCode, Object[] arguments, String csvPrefixString, int type) {
		this.errorCode = errorCode;
		// A null argument array becomes empty, so getArguments never returns null.
		this.arguments = arguments == null ? new Object[0] : arguments;
		this.csvPrefixString = csvPrefixString;
		this.type = type;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** @return the message arguments, never null */
	public Object[] getArguments() {
		return arguments;
	}

	/** @return the row prefix, put before the arguments as message argument {0}; or null */
	public String getCsvPrefixString() {
		return csvPrefixString;
	}

	/** @return 0 for a warning, 1 for a fatal error */
	public int getType() {
		return type;
	}
}
