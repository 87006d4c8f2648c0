package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor.util;

import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.support.PersistenceInfo;

/**
 * Reads back the parts of a KPI definition: the context ("contextName.processBlock") and the
 * expression from the persistence info, and the resource variable, accuracy and weight from the
 * resolved aliases ("resource[,ACC=accuracy][,WEIGHT=weight]").
 */
public class PersistenceInfoReader {
    private static final String ACC = ",ACC=";
    private static final String WEIGHT = ",WEIGHT=";

    private String contextName = null;
    private String processBlockName = null;
    private String expression = null;

    public PersistenceInfoReader() {}

    /**
     * Loads the persistence info that the extractContextName, extractProcessBlockName and
     * extractExpression calls read.
     */
    public void parse(PersistenceInfo info) {
        // The context is split at its first dot: "ctx.block.x" gives "ctx" and "block.x". With no
        // dot, the whole context is the context name and the block is null; a null context gives
        // null for both. Each call replaces the values from the previous one.
        String context = info.getContextName();
        int dot = context == null ? -1 : context.indexOf('.');
        contextName = dot < 0 ? context : context.substring(0, dot);
        processBlockName = dot < 0 ? null : context.substring(dot + 1);
        expression = info.getContextColumnName();
    }

    /** The context name: the part of the context before the ".". */
    public String extractContextName() {
        return contextName;
    }

    /** The process block name: the part of the context after the ".". */
    public String extractProcessBlockName() {
        return processBlockName;
    }

    /** The KPI expression. */
    public String extractExpression() {
        return expression;
    }

    /** The weight expression of the resolved aliases, or null. */
    public String extractWeightExpression(String resolvedAliases) {
        // Everything after the last ",WEIGHT=": "res,ACC=a,WEIGHT=w" gives "w". Null aliases give
        // null.
        int w = resolvedAliases == null ? -1 : resolvedAliases.lastIndexOf(WEIGHT);
        return w < 0 ? null : resolvedAliases.substring(w + WEIGHT.length());
    }

    /** The weight expression of the model's resolved aliases, or null. */
    public String extractWeightExpression(SimpleKqiModelValue model) {
        return extractWeightExpression(model.getResolvedAliases());
    }

    /** The accuracy expression of the model's resolved aliases, or null. */
    public String extractAccuracyExpression(SimpleKqiModelValue model) {
        String aliases = model.getResolvedAliases();
        // Runs from the first ",ACC=" to the last ",WEIGHT=", or to the end when there is no
        // weight after it. "res,ACC=a+b,WEIGHT=w" gives "a+b".
        int a = aliases == null ? -1 : aliases.indexOf(ACC);
        if (a < 0) return null;
        int w = aliases.lastIndexOf(WEIGHT);
        return aliases.substring(a + ACC.length(), w > a ? w : aliases.length());
    }

    /** The resource variable of the model's resolved aliases. */
    public String extractResourceVariable(SimpleKqiModelValue model) {
        String aliases = model.getResolvedAliases();
        if (aliases == null) return null;
        // Cut at ",ACC=", or at the last ",WEIGHT=" when there is no accuracy part. "res,WEIGHT=w"
        // gives "res"; with neither marker the whole string is returned.
        int end = aliases.indexOf(ACC);
        if (end < 0) end = aliases.lastIndexOf(WEIGHT);
        return end < 0 ? aliases : aliases.substring(0, end);
    }
}
