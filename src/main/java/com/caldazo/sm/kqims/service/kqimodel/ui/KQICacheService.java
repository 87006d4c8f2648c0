/*
 * Keeps an in-memory cache of KQI models that is indexed two ways, by lower-cased model name and
 * by upper-cased category, and is fed from the KQI model service. activate() registers an event
 * listener once and, when that service is active, asks it for a compressed snapshot that
 * CacheCommand merges in. EventCommand then applies Create, Update and Delete events as they
 * arrive. Both callbacks and the public add and remove methods go through addCachedKQIModel and
 * removeCachedKQIModel, which keep the two indexes in step. Read methods call checkInitialized
 * first, which requests the snapshot again whenever the name index is empty.
 */
package com.caldazo.sm.kqims.service.kqimodel.ui;

import com.caldazo.gui.command.GenericCommand;
import com.caldazo.gui.service.GenericService;
import com.caldazo.gui.service.ServiceManager;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.events.Event;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.support.CompressedModelSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

public final class KQICacheService extends GenericService
{
  protected CTLogger log = LoggingManager.getLogger(getClass());
  /**
   * Primary index from lower-cased model name (see getKey) to the cached model; its values back
   * getKQIModels, the collection view and the count.
   */
  private Hashtable<String,CachedKQIModel> cachedEntities = new Hashtable<String,CachedKQIModel>();
  /**
   * Secondary index from upper-cased category name to the models filed under it; it holds the same
   * instances as cachedEntities.
   */
  private HashMap<String,TreeSet<CachedKQIModel>> categoryMap =new HashMap<String,TreeSet<CachedKQIModel>>();
  /**
   * Set by init(), so the event listener is registered with the model service at most once per
   * instance.
   */
  private boolean isInitialized = false;

  public KQICacheService()
  {
    long start = System.currentTimeMillis();
    if (log.isDebug2On())
      log.debug2("Building KQICacheService...");

    setServiceName( "KQI Model cache" );
    setDescription( "KQI model cache service" );
    
    if (log.isDebug2On())
    {
      long time = System.currentTimeMillis()-start;
      log.debug2("KQICacheService built in "+time+" ms.");
    }
  }
  
  /**
   * Lower-cases the name so lookups ignore case: "Latency" and "LATENCY" both map to "latency". A
   * null name stays null.
   */
  protected String getKey(String modelName)
  {
    String result=null;
    
    if (modelName!=null)
      result=modelName.toLowerCase();
    
    return result;
  }
  
  private void init()
  {
    ServiceManager mgr = ServiceManager.getServiceManager();
    KQIModelService srv = (KQIModelService) mgr.lookupService(KQIModelService.class);

    // The listener is registered before the first snapshot request, so later model changes reach
    // the cache as events.
    srv.register(new EventCommand());

    isInitialized = true;
  }

  /**
   * Initialize the service: registers for KQI model events on first call and
   * loads the KQI models if the KQI model service is active.
   * @return true if the KQI model service was active and the models were requested.
   */
  public boolean activate()
  {
    if (!isInitialized) init();

    ServiceManager mgr = ServiceManager.getServiceManager();
    KQIModelService srv = (KQIModelService) mgr.lookupService(KQIModelService.class);

    if (log.isDebug4On())
      log.debug4("KQICacheService: is EDT:"+SwingUtilities.isEventDispatchThread());
    
    // Only an active model service is asked for models; otherwise the cache is left as it is and
    // false is returned.
    if (srv.isActive())
    {
      long start = System.currentTimeMillis();
      if (log.isDebug2On())
        log.debug2("Initializing KQICacheService...");
      
      // The models are filed by CacheCommand.callback, not here; returning true only means they
      // were requested.
      srv.getKQIModelsCompressed(new CacheCommand(), false);
      
      if (log.isDebug2On())
      {
        long time = System.currentTimeMillis()-start;
        log.debug2("KQICacheService initialized in "+time+" ms.");
      }
      
      return true;
    }

    if (log.isDebug2On())
      log.debug2("KQICacheService: KQIModelService not active.");

    return false;
    
  }

  public boolean isActive()
  {
    // Reports false when no KQIModelService is registered; otherwise it reports that service's own
    // state.
    boolean result=false;
    ServiceManager mgr = ServiceManager.getServiceManager();
    KQIModelService srv = (KQIModelService) mgr.lookupService(KQIModelService.class);
    
    if (srv!=null)
      result=srv.isActive();
    
    if (log.isDebug4On())
      log.debug4("KQICacheService: Active:"+result);
    
    return result;
  }

  public boolean isMonitored()
  {
    return true;
  }
  
  /**
   * Listener for model change events; it applies each event to both indexes under the same name
   * and category rules as the snapshot load.
   */
  private class EventCommand
    extends GenericCommand
  {
    protected EventCommand()
    {
    }

    /**
     * Invoked when a KQI model change event is received, for which this cache is a
     * listener. It will do the necessary to build/update the local KQIM cache.
     * 
     * @param value the event.
     */
    public void callback(Object value)
    {
      // Payloads that are not events are dropped silently; events whose entity is not a model
      // value are only logged further down.
      if (!(value instanceof Event))
          return;
      
      Event event = (Event)value;

      try
      {
        String type = event.getEventType();
  
        Object entity = event.getEntityValue();
  
        if (log.isDebug4On())
          log.debug4("KQICacheService: event: "+type);
  
        if (entity != null && entity instanceof KqiModelValue)
        {
          KqiModelValue val = (KqiModelValue) entity;
          String model = val.getModelName();
          
          // A model without a name cannot be keyed, so the event is dropped.
          if (model==null)
            return;
            
          if (type.equals("Create") || type.equals("Update"))
          {
            CachedKQIModel md = cachedEntities.get(getKey(model));

            if (md!=null)
            {
            	//detect category change
            	boolean moved = !equal(md.getCategory(),val.getCategory());
            	
            	// Removal has to come before the merge, because removeCachedKQIModel finds the
            	// category set through the model's current category. Re-adding after the merge
            	// files the instance under its new category: "net" changing to "app" moves it from
            	// set "NET" to set "APP".
            	if (moved) 
            		removeCachedKQIModel(model);
            	//merge
              md.merge(val);
              if (moved) 
              	addCachedKQIModel(md);
            }
            else
            {
              // For an unknown model, the event's value is wrapped and added to both indexes.
              md = new CachedKQIModel(val);
              addCachedKQIModel(md);
            }
          }
          
          else if (type.equals("Delete"))
          {
            CachedKQIModel md = cachedEntities.get(getKey(model));
            
            if (log.isDebug4On())
              log.debug4("deleting: "+model + " entity:"+md);
            
            if (md!=null)
            {
              // The instance is flagged deleted before it leaves both indexes, so anyone still
              // holding it keeps it with the flag set.
              md.setDeleted(true);
              removeCachedKQIModel(getKey(model));
            }
          }
        }
        
        else
        {
          log.debug1("Unknown KQI Entity value :"+(entity == null ? "null" : entity.getClass().getName()));
        }
      }
      
      catch(Exception exception)
      {
        // A failure while applying an event is logged and the event is dropped; the cache keeps
        // whatever state it had reached.
        log.error(exception);
      }
      
    }
    
    /**
     * Null-safe string comparison: two nulls count as equal, and a null never equals a non-null.
     */
    private boolean equal(String s1,String s2)
    {
      if (s1==null) return s2==null;
      if (s2==null) return s1==null;
      
      return s1.equals(s2);
    }
  }

  public Enumeration getKQIModels()
  {
    checkInitialized();
    
    // Enumerates the values of the name index, one entry per distinct lower-cased name.
    return Collections.enumeration(cachedEntities.values());
  }
  
  public Collection<CachedKQIModel> getKQIModelsAsCollection()
  {
    checkInitialized();
    
    // Returns the Hashtable's values view itself, so it reflects later changes, and removing
    // through it removes from the cache.
    return cachedEntities.values();
  }
  

  public int getKQIModelCount()
  {
   checkInitialized();
    
    return cachedEntities.size();
  }
  
  /**
   * An empty name index is treated as not yet loaded. Every read then sends another snapshot
   * request through CacheCommand, without checking whether the model service is active, until at
   * least one model is filed.
   */
  private void checkInitialized()
  {
    if (cachedEntities.size()==0)
    {
      if (log.isDebug4On())
        log.debug4("KQICacheService: check intialize: re-covering...");
      
      ServiceManager mgr = ServiceManager.getServiceManager();
      KQIModelService srv = (KQIModelService) mgr.lookupService(KQIModelService.class);
      srv.getKQIModelsCompressed(new CacheCommand(), false);
    }
  }

  /**
   * Retrieve a KQI model by name.
   * @param modelName name of the model
   * @return the cached model with the supplied name, or null if no
   * such model.
   */
  public CachedKQIModel getCachedKQIModel(String modelName)
  {
    checkInitialized();
    
    return cachedEntities.get(getKey(modelName));
  }
  
  /**
   * The category lookup ignores case because the keys are upper-cased. The result is a new sorted
   * copy, so callers can change it without touching the index. An unknown category gives an empty
   * set.
   */
  public synchronized Set<CachedKQIModel> getCachedKQIModels(String category)
  {
  	checkInitialized();
  	
  	TreeSet<CachedKQIModel> set=new TreeSet<CachedKQIModel>();
  	Set<CachedKQIModel> valSet=categoryMap.get(category.toUpperCase());
  	if (valSet!=null)
  		set.addAll(valSet);
  	
  	return set;
  }
  
  public synchronized Set<String> getCategories()
  {
  	checkInitialized();
  	// Category names come back sorted, in their stored upper-case form.
  	Set<String> set=new TreeSet<String>();
  	set.addAll(categoryMap.keySet());
  	
  	return set;
  }
  
  /**
   * Files the model under its lower-cased name, replacing any entry with that key. It then files
   * the model under its upper-cased category, creating the set on first use: name "Latency" with
   * category "net" gives key "latency" in set "NET".
   */
  public void addCachedKQIModel(CachedKQIModel md)
  {
    String key=getKey(md.getModelName());
    cachedEntities.put(key,md);
    
    String catName=md.getCategory().toUpperCase();
    
    TreeSet<CachedKQIModel> catContent=categoryMap.get(catName);
    
    if (catContent==null){
    	catContent=new TreeSet<CachedKQIModel>();
    	categoryMap.put(catName,catContent);
    }
    
    else
    if (catContent.contains(md))
    	return;
    
    // Reached for a newly created set or for a model not already present; TreeSet membership
    // follows the set's ordering, so an entry that compares equal stays as it is.
    catContent.add(md);
  }
  
  /**
   * Removes by name from both indexes. The category set is found through the model's current
   * category, so this must run before that category changes. An unknown name does nothing.
   */
  public void removeCachedKQIModel(String modelName)
  {
  	String key=getKey(modelName);
  	CachedKQIModel md=cachedEntities.get(key);
  	
  	if (md!=null)
  	{
  		cachedEntities.remove(getKey(modelName));
  	
  		String catName=md.getCategory().toUpperCase();
  	
  		TreeSet catContent=categoryMap.get(catName);
  	
  		if (catContent!=null)
  			catContent.remove(md);
  	}
  }

  /**
   * Receives the CompressedModelSet requested by activate() or checkInitialized(). It merges into
   * existing entries and adds unknown ones, so instances already held in category sets stay the
   * same objects, filed under their current category.
   */
  private class CacheCommand
    extends GenericCommand
  {
    /**
     * A null reply is ignored; anything other than a CompressedModelSet fails the cast and is
     * logged by the catch.
     */
    public void callback(Object object)
    {
      if (object != null)
      {
        try
        {
          CompressedModelSet models = (CompressedModelSet)object;
          
          if (log.isDebug4On())
            log.debug4("About to decompress Models");
          
          // getModels() yields the decompressed model values; null elements are skipped in the
          // loop.
          KqiModelValue[] kqiModels = models.getModels(); 
          if (log.isDebug4On())
            log.debug4("Models decompressed: "+kqiModels.length);

          for (int i = 0; i < kqiModels.length; i++)
          {
            KqiModelValue kmv = kqiModels[i];
            String model = kmv != null ? kmv.getModelName() : null;
            
            if (kmv != null)
            {
              CachedKQIModel md = cachedEntities.get(getKey(model));
              
              if (md != null)
              {
                // Refiled around the merge, so a changed category moves the entry.
                removeCachedKQIModel(model);
                md.merge(kmv);
                addCachedKQIModel(md);
              }
              else
              {
                addCachedKQIModel(new CachedKQIModel(kmv));
              }
            }
          }
        }
        catch(Exception e)
        {
          // A failure stops the loop, and models filed before it stay in the cache.
          log.error(e);
        }
      }
    }
  }
}
