package com.caldazo.sm.kqims.om.kqimodel.provision.simple;

import com.caldazo.om.common.QueryValue;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.provision.core.agent.spi.search.ServiceSearchFactory;
import com.caldazo.sm.kqims.om.kqimodel.sessions.query.KMQueryValue;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sm.rm.cache.spi.CachedResourceType;

/**
 * Factory class used to create the search queries for simple KQI models, from the search
 * parameters stored by addSearchParameters.
 */
public class SimpleModelSearchFactory extends ServiceSearchFactory {

    public SimpleModelSearchFactory() {}

    /**
     * A query with no criteria: all simple models.
     */
    public QueryValue makeSearchForAllSimpleModels() {
        // No criteria beyond the entity type, so the store returns every row of the simple model
        // table.
        return newQuery();
    }

    /**
     * The simple models of the category given by the "category" parameter.
     */
    public QueryValue makeSearchForSimpleModelsByCategory() throws Exception {
        String category = (String) super.getSearchParameter("category");
        if (category == null || category.trim().length() == 0)
            throw new Exception("Attribute category must be specified");
        KMQueryValue query = newQuery();
        query.setCategory(category);
        return query;
    }

    /**
     * The simple models of the package given by the "package" parameter.
     */
    public QueryValue makeSearchForSimpleModelsByPackage() throws Exception {
        String packageName = (String) super.getSearchParameter("package");
        if (packageName == null || packageName.trim().length() == 0)
            throw new Exception("Attribute package must be specified");
        KMQueryValue query = newQuery();
        query.setPackageName(packageName);
        return query;
    }

    /**
     * The simple models of the resource type named by the "resourceType" parameter; null (no
     * query) when the type is unknown, as for combined models.
     */
    public QueryValue makeSearchForSimpleModelsByRT() throws Exception {
        String rtName = (String) super.getSearchParameter("resourceType");
        if (rtName == null || rtName.trim().length() == 0)
            throw new Exception("A resourceType attribute must be specified");
        // The name is looked up in the resource type cache. An unknown name gives null rather than
        // an exception, so the caller gets no query at all.
        CachedResourceType rt = RTCache.getInstance().getResourceType(rtName);
        if (rt == null) return null;
        KMQueryValue query = newQuery();
        query.setResourceTypeKey(rt.getKey());
        return query;
    }

    /**
     * Every query here is limited to "SimpleKqiModel", so the store searches only the simple model
     * table. The type is a constant, so a failure to set it is rethrown unchecked instead of being
     * declared.
     */
    private static KMQueryValue newQuery() {
        KMQueryValue query = new KMQueryValue();
        try {
            query.setEntityType("SimpleKqiModel");
        } catch (OMIllegalArgumentException e) {
            throw new IllegalStateException(e);
        }
        return query;
    }
}
