package com.caldazo.sm.kqims.om.kqimodel.support;

import java.io.Serializable;

/**
 * One input of a combined computation: the alias used in the formula, the input model, its weight,
 * the rollup level it is read at, and how it is aggregated over resources and over time.
 */
public class ComputationParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are final; CombinedComputation marshals the seven fields in this order and passes
     * them back to the constructor in the same order.
     */
    private final String name;
    private final String modelName;
    private final double parameterWeight;
    private final int rollupLevel;
    private final AggregationAlgorithm resourceAggregation;
    private final AggregationAlgorithm temporalAggregation;
    private final boolean weightAttribute;

    /** Creates a parameter. */
    public ComputationParameter(String name, String modelName, double parameterWeight, int rollupLevel,
            AggregationAlgorithm resourceAggregation, AggregationAlgorithm temporalAggregation,
            boolean weightAttribute) {
        // No value is checked; null names or aggregations are kept, and a null aggregation comes
        // back as None after marshalling.
        this.name = name;
        this.modelName = modelName;
        this.parameterWeight = parameterWeight;
        this.rollupLevel = rollupLevel;
        this.resourceAggregation = resourceAggregation;
        this.temporalAggregation = temporalAggregation;
        this.weightAttribute = weightAttribute;
    }

    /** Returns the alias of the parameter in the formula. */
    public String getName() {
        return name;
    }

    /** Returns the name of the input model. */
    public String getModelName() {
        return modelName;
    }

    /** Returns the weight of the parameter. */
    public double getParameterWeight() {
        return parameterWeight;
    }

    /** Returns the id of the rollup level the input is read at. */
    public int getRollupLevel() {
        return rollupLevel;
    }

    /** Returns the aggregation over resources. */
    public AggregationAlgorithm getResourceAggregation() {
        return resourceAggregation;
    }

    /** Returns the aggregation over time (periodic computations). */
    public AggregationAlgorithm getTemporalAggregation() {
        return temporalAggregation;
    }

    /** Returns whether the parameter gives the weight of the result. */
    public boolean isWeightAttribute() {
        return weightAttribute;
    }
}
