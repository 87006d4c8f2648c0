package com.caldazo.sm.kqims.om.kqimodel;

import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.sm.kqims.om.kqimodel.support.CalculationMethod;
import com.caldazo.sm.kqims.om.kqimodel.support.CombinedComputation;

/**
 * The view of a combined KQI model: a computation over other models.
 */
public interface CombinedKqiModelValue extends KqiModelValue {

    /** Returns the marshalled computation (COMPUTATION). */
    String getComputation() throws OMIllegalStateException;

    /** Returns the computation, or null. */
    CombinedComputation extractComputation() throws OMIllegalStateException;

    /** Returns the marshalled calculation method (CALCULATIONMETHOD). */
    String getCalculationMethod() throws OMIllegalStateException;

    /** Returns the calculation method, or null. */
    CalculationMethod extractCalculationMethod();

    /** Returns the periodicity (PERIODICITY) of periodic computations. */
    Integer getPeriodicity() throws OMIllegalStateException;

    /** Returns the periodicity unit code (PERIODICITYUNIT), see KqiPeriodicityUnits. */
    Integer getPeriodicityUnit() throws OMIllegalStateException;

    /** Returns the computation timeout (TIMEOUT). */
    Integer getTimeout() throws OMIllegalStateException;
}
