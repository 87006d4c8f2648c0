/*
 * Holds the optional criteria of a KQI model search and turns them into a persistence filter.
 * Setters store criteria, and null means the criterion is not applied. getFilterExpression walks
 * the set criteria in a fixed order and joins them with AND on the given FilterBuilder. It reads
 * the fields at the time of the call, so all criteria must be set beforehand.
 */
package com.caldazo.sm.kqims.om.kqimodel.sessions.query;

import com.caldazo.lang.CTIllegalArgumentException;
import com.caldazo.om.common.EntityKey;
import com.caldazo.om.common.QueryValue;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.support.pdm.QueryFilterFactory;
import com.caldazo.persist.filter.FilterBuilder;
import com.caldazo.persist.filter.FilterExpression;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;

import java.util.List;

/**
 * The KMQueryValue class is the {@link com.caldazo.om.common.QueryValue QueryValue}
 * DTO used to perform searches on KQI models; each set criterion becomes
 * one condition of the filter expression.
 */
public class KMQueryValue implements QueryValue, QueryFilterFactory {

    static final long serialVersionUID = -3294493563465432123L;

    /**
     * getQueryType returns this fully qualified class name unchanged, so it is the same for every
     * instance of this class.
     */
    public static final String QUERYTYPE = KMQueryValue.class.getName();
    protected String modelName = null;
    /**
     * Raw list of names used for an IN condition. It is kept by reference, so later changes to the
     * caller's list change the filter.
     */
    protected List  modelNames = null;
    protected String entityType = null;
    protected String category = null;
    protected Boolean kpi = null;
    protected Boolean contractable = null;
    protected Boolean combinable = null;
    protected EntityKey resourceTypeKey = null;
    protected String template = null;
    protected String packageName = null;

    public String getQueryType()
    {
        return QUERYTYPE;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) throws OMIllegalArgumentException {
        this.entityType = entityType;
    }

    public void setModelName(String modelName)
    {
        this.modelName = modelName;
        // Trims so that " m1 " is stored as "m1". Null is kept and leaves the MODELNAME equality
        // out of the filter.
        if (modelName != null)
        {
            this.modelName = modelName.trim();
        }
    }

    public void setModelNames(List modelNames) 
    {
        this.modelNames = modelNames;
    }
    public String getModelName()
    {
        return modelName;
    }

    public void setCategory(String category)
    {
        if (category != null)
        {
            // Normalises the value: " gold " is stored as "GOLD", so the CATEGORY comparison is
            // always made against upper-case text.
            this.category = category.trim().toUpperCase();
        }
        else
        {
            this.category = null;
        }
    }

    public String getCategory()
    {
        return this.category;
    }

    public void setPackageName(String packageName)
    {
        // Stored as given, without the trimming that the name and category setters apply.
        this.packageName = packageName;
    }
    public String getPackageName()
    {
        return this.packageName;
    }
    public void setKpi(Boolean kpi)
    {
        this.kpi = kpi;
    }
    public Boolean getKpi()
    {
        return this.kpi;
    }
    /**
     * isKpi, isContractable and isCombinable return the same Boolean as their get forms, including
     * null when the criterion is unset.
     */
    public Boolean isKpi()
    {
        return this.kpi;
    }

    public void setContractable(Boolean contractable)
    {
        this.contractable = contractable;
    }

    public Boolean getContractable()
    {
        return this.contractable;
    }

    public Boolean isContractable()
    {
        return this.contractable;
    }

    public void setCombinable(Boolean combinable)
    {
        this.combinable = combinable;
    }

    public Boolean getCombinable()
    {
        return this.combinable;
    }

    public Boolean isCombinable()
    {
        return this.combinable;
    }

    public void setResourceTypeKey(EntityKey resourceTypeKey)
    {
        this.resourceTypeKey = resourceTypeKey;
    }
    public EntityKey getResourceTypeKey()
    {
        return this.resourceTypeKey;
    }

    public void setTemplate(String template)
    {
        this.template = template;
    }
    public String getTemplate()
    {
        return this.template;
    }

    @Override
    public Object clone() {
        KMQueryValue copy;
        try {
            // super.clone copies every field shallowly, so modelNames and resourceTypeKey are
            // shared between the copy and the original.
            copy = (KMQueryValue)super.clone();
        } catch (Exception e) {
            // Any failure of super.clone yields null rather than an exception, so callers must
            // check the result.
            return null;
        }

        copy.modelName = this.modelName;
        copy.entityType = this.entityType;

        return copy;
    }

    public FilterExpression getFilterExpression(FilterBuilder filterBuilder) throws CTIllegalArgumentException {
        // Records whether filter() has opened the expression. The first criterion that is set
        // opens it, and each later one is preceded by and().
        boolean filterCalled = false;
        if (filterBuilder == null) {
            throw new CTIllegalArgumentException();
        }

        try {

            // Criteria are applied in this order. With only category "GOLD" and kpi TRUE set, the
            // calls are filter(), field("CATEGORY"), equal("GOLD"), and(), field("KPI"),
            // equal(TRUE), then end().
            if (modelName != null) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                }            
                filterBuilder.field("MODELNAME");
                filterBuilder.equal(modelName);
            }
            if (category != null) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                } else {
                    filterBuilder.and();
                }
                filterBuilder.field("CATEGORY");
                filterBuilder.equal(category);
            }
            if (kpi != null) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                } else {
                    filterBuilder.and();
                }
                filterBuilder.field("KPI");
                filterBuilder.equal(kpi);
            }
            if (resourceTypeKey != null) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                } else {
                    filterBuilder.and();
                }
                filterBuilder.field("RESOURCETYPE_FK");
                // The key is compared as the text of its primary key, so the stored column must
                // hold the same string form.
                filterBuilder.equal(resourceTypeKey.getPrimaryKey().toString());
            }
            if (template != null) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                } else {
                    filterBuilder.and();
                }
                filterBuilder.field("TEMPLATEMODELNAME");
                filterBuilder.equal(template);
            }
            // An empty list adds no condition. When modelName is also set, both MODELNAME
            // conditions must hold.
            if (modelNames != null && modelNames.size() > 0) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                } else {
                    filterBuilder.and();
                }
                filterBuilder.field("MODELNAME");
                filterBuilder.in(modelNames);
            }
            if (combinable != null) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                } else {
                    filterBuilder.and();
                }
                filterBuilder.field("COMBINABLE");
                filterBuilder.equal(combinable);
            }
            if (contractable != null) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                } else {
                    filterBuilder.and();
                }
                filterBuilder.field("CONTRACTABLE");
                filterBuilder.equal(contractable);
            }
            if (packageName != null) {
                if (!filterCalled) {
                    filterCalled = true;
                    filterBuilder.filter();
                } else {
                    filterBuilder.and();
                }
                filterBuilder.field("PACKAGENAME");
                filterBuilder.equal(packageName);
            }

        } catch (Exception e) {
            // Any failure while building is printed and rethrown as an Error carrying only the
            // message, so callers see an unchecked Error rather than CTIllegalArgumentException.
            e.printStackTrace();
            throw new Error(e.getMessage());
        }

        // When no criterion is set, end() is the only call made on the builder.
        return filterBuilder.end();
    }

    public boolean validateForExactMatch(KqiModelValue modelValue)
    {
        // Only null is rejected; any non-null model passes, whatever its fields hold.
        if (modelValue == null)
            return false;
        else
            return true;
    }

}
