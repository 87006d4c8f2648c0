/*
 * Turns combined KQI model search requests into query objects. Each make method creates a fresh
 * query and reads at most one named value from the search parameters held by ServiceSearchFactory.
 * A value that is missing or blank is rejected; otherwise it is copied into the query. The
 * parameters must therefore be in place before a make method is called. The resource-type search
 * also resolves the name to a key through the shared RTCache instance.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.combined;

import com.caldazo.om.common.QueryValue;
import com.caldazo.provision.core.agent.spi.search.ServiceSearchFactory;
import com.caldazo.sm.kqims.om.kqimodel.sessions.query.combined.QueryForAllCombinedModels;
import com.caldazo.sm.kqims.om.kqimodel.sessions.query.combined.QueryForCombinedModelsByCategory;
import com.caldazo.sm.kqims.om.kqimodel.sessions.query.combined.QueryForCombinedModelsByPackage;
import com.caldazo.sm.kqims.om.kqimodel.sessions.query.combined.QueryForCombinedModelsByRT;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sm.rm.cache.spi.CachedResourceType;

/**
 * Factory class used to create the appropriate search queries.
 * This factory is appropriate for Combined KQI models
 */
public class CombinedModelSearchFactory extends ServiceSearchFactory
{
    public CombinedModelSearchFactory() {}

    /**
     * Reads no search parameter, so unlike the other make methods it never throws.
     */
    public QueryValue makeSearchForAllCombinedModels(){
        return new QueryForAllCombinedModels();
    }
    
    public QueryValue makeSearchForCombinedModelsByCategory()
        throws Exception
    {
        QueryForCombinedModelsByCategory query = new QueryForCombinedModelsByCategory();
        // The key is the same string as CATEGORY_ATTRIBUTE. A parameter that is not a String makes
        // this cast throw ClassCastException.
        String category = (String)super.getSearchParameter("category");
        // Whitespace-only input counts as missing: "  " trims to length 0 and is rejected. The
        // value passed on is the untrimmed original.
        if(category == null || category.trim().length() == 0)
            throw new Exception("Attribute category must be specified");
        query.setCategory(category);
        return query;
    }
    
    public QueryValue makeSearchForCombinedModelsByPackage()
        throws Exception
    {
        QueryForCombinedModelsByPackage query = new QueryForCombinedModelsByPackage();
        // Checked exactly like the category: null or blank fails with an Exception naming the
        // attribute.
        String packageName = (String)super.getSearchParameter("package");
        if(packageName == null || packageName.trim().length() == 0)
            throw new Exception("Attribute package must be specified");
        query.setPackageName(packageName);
        return query;
    }
    
    public QueryValue makeSearchForCombinedModelsByRT()
        throws Exception
    {
        QueryForCombinedModelsByRT query = new QueryForCombinedModelsByRT();
        String rtName = (String)super.getSearchParameter("resourceType");
        if(rtName == null || rtName.trim().length() == 0)
            throw new Exception("A resourceType attribute must be specified");
        // Only the resolved type's key is stored, so the query matches models by resource type key
        // rather than by the name the caller gave.
        CachedResourceType rt = RTCache.getInstance().getResourceType(rtName);
        if(rt == null)
        {
            // unknown resource type: no query
            query = null;
        }else
        {
            query.setResourceTypeKey(rt.getKey());
        }
        // Callers must be ready for null, which comes back for an unknown resource type instead of
        // an exception.
        return query;
    }
}
