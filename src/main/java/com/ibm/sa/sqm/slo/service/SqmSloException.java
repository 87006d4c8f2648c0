package com.ibm.sa.sqm.slo.service;

import com.caldazo.om.exceptions.OMException;
import com.ibm.sa.sqm.slo.service.validation.ErrorCodes;

/**
 * An SLO validation error. Its message is the text of its ErrorCodes code, formatted with its
 * arguments.
 */
public class SqmSloException extends OMException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param errorCode an ErrorCodes value
	 * @param sourceClassName the class reporting the error
	 * @param args the message arguments
	 */
	public SqmSloException(int errorCode, String sourceClassName, Object[] args) {
		// The message comes from ErrorCodes.readErrorString, so errorCode must be an ErrorCodes
		// value.
		super(ErrorCodes.readErrorString(errorCode, args));
	}
}
