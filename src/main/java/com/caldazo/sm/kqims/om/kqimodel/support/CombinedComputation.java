package com.caldazo.sm.kqims.om.kqimodel.support;

import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.support.common.marshal.StringMarshallableDefault;

import java.util.List;

/**
 * The computation of a combined model: the value formula ("RollupOnly" for rollup-only models),
 * the weight formula and the parameters. Stored as the COMPUTATION string.
 */
public class CombinedComputation extends StringMarshallableDefault {

    private static final long serialVersionUID = 1L;

    /** Fields marshalled per parameter. */
    private static final int PARAMETER_FIELDS = 7;

    private String formula;
    private String weightFormula;
    private ComputationParameter[] parameters = new ComputationParameter[0];

    /** Returns the value formula. */
    public String getFormula() {
        return formula;
    }

    /** Returns the weight formula. */
    public String getWeightFormula() {
        return weightFormula;
    }

    /** Returns the parameters (never null). */
    public ComputationParameter[] getParameters() {
        return parameters;
    }

    /** The string form, read back by unmarshal. */
    public String marshal() {
        // Layout: formula, weight formula, count, then seven fields per parameter; two parameters
        // give 3 + 14 = 17 fields.
        Object[] f = new Object[3 + PARAMETER_FIELDS * parameters.length];
        f[0] = formula;
        f[1] = weightFormula;
        f[2] = parameters.length;
        for (int i = 0; i < parameters.length; i++) {
            ComputationParameter p = parameters[i];
            // This order must match the indexes read in unmarshal; aggregations are written by
            // name, and a null one reads back as None.
            System.arraycopy(new Object[] {p.getName(), p.getModelName(), p.getParameterWeight(),
                    p.getRollupLevel(), p.getResourceAggregation(), p.getTemporalAggregation(),
                    p.isWeightAttribute()}, 0, f, 3 + PARAMETER_FIELDS * i, PARAMETER_FIELDS);
        }
        return Fields.join(f);
    }

    /** Returns a new CombinedComputation parsed from a marshalled string. */
    public Object unmarshal(String marshalled) throws OMIllegalArgumentException {
        List<String> f = Fields.split(marshalled);
        CombinedComputation c = new CombinedComputation();
        try {
            c.formula = f.get(0);
            c.weightFormula = f.get(1);
            c.parameters = new ComputationParameter[Integer.parseInt(f.get(2))];
            // Rejects a count that disagrees with the field total, trailing fields included,
            // before any parameter is read.
            if (f.size() != 3 + PARAMETER_FIELDS * c.parameters.length) {
                throw new IllegalArgumentException();
            }
            for (int i = 0, n = 3; i < c.parameters.length; i++, n += PARAMETER_FIELDS) {
                c.parameters[i] = new ComputationParameter(f.get(n), f.get(n + 1), Double.parseDouble(f.get(n + 2)),
                        Integer.parseInt(f.get(n + 3)), AggregationAlgorithm.getAggregationAlgorithm(f.get(n + 4)),
                        AggregationAlgorithm.getAggregationAlgorithm(f.get(n + 5)), Boolean.parseBoolean(f.get(n + 6)));
            }
        } catch (RuntimeException e) {
            // Index, number and negative array size errors all end here; errors from Fields.split
            // propagate as they are.
            throw new OMIllegalArgumentException("Malformed computation: " + marshalled);
        }
        return c;
    }
}
