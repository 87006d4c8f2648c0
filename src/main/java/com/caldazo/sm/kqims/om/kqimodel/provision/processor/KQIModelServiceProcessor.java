/*
 * Drives KQI model provisioning from parsed XML: element handlers fill the current construct from
 * attributes for contract information, tags and rollup specs, and the execute methods queue the
 * current PendingService, running executeServiceTasks when 500 are queued and again at
 * requestsEnd. The create, update, delete and tag methods take a queued service with its stored
 * model, call the session servant and either write success or failure responses or collect them in
 * search holders. Per-service state (construct, original, tagList) is cleared by reset(), while
 * the queue and the unit and operator maps, built in requestsStart, last for the whole request. A
 * rollup spec is handled in the order rollupSpecStart, handleRollupLevel for each level, then
 * rollupSpecEnd, which builds paths of level ids with the comparators and helper methods below.
 */
package com.caldazo.sm.kqims.om.kqimodel.provision.processor;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.exceptions.DuplicateKeyException;
import com.caldazo.provision.core.ObjectNotFoundException;
import com.caldazo.provision.core.ProvisionException;
import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.service.SearchDeleteHolder;
import com.caldazo.provision.core.agent.service.SearchUpdateHolder;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.provision.core.spi.Provisionable;
import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.caldazo.sm.kqims.om.kqimodel.CombinedKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelKey;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.provision.PendingService;
import com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor.XMLRollupSpec;
import com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor.util.PersistenceInfoReader;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.kqims.om.kqimodel.support.AggregationAlgorithm;
import com.caldazo.sm.kqims.om.kqimodel.support.CalculationMethod;
import com.caldazo.sm.kqims.om.kqimodel.support.CombinedComputation;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiOperatorTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiUnitTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.RollupFormula;
import com.caldazo.sm.kqims.om.kqimodel.support.TagEnum;
import com.caldazo.sm.kqims.om.kqimodel.support.TagList;
import com.caldazo.sm.kqims.om.kqimodel.support.WeightUnit;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sm.rm.cache.spi.CachedResourceType;
import com.caldazo.sm.rm.dom.type.ResourceTypeKey;
import com.caldazo.sm.rm.dom.type.ResourceTypeValue;
import com.caldazo.sm.rm.dom.type.support.RollupLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Holds the per-service construct, the request-wide lookup maps and the queue of pending services
 * that the XML element handlers and the model operations below share.
 */
public abstract class KQIModelServiceProcessor
        extends AbstractServiceProcessor {
    /**
     * Session servant used to access the KQI models.
     */
    protected KqiModelMultiManagementSessionServant server = null;

    // Model Objects within the current Provisioning Request
    protected KqiModelContent construct = null;
    /**
     * Stored model for the service being processed; reset() clears it together with construct, and
     * executeUpdate(false) clears only this one. The operation methods take their own original
     * parameter, which hides this field inside them.
     */
    protected KqiModelContent original = null;

    // Caches
    protected Map<String, KqiUnitTypes> kqiUnitMap = null;
    /**
     * Filled under both the toString and the toXML spelling of each operator, so either form is
     * accepted in an operator attribute.
     */
    protected Map<String, KqiOperatorTypes> kqiOperatorMap = null;

    /**
     * Collects tags between tagsStart and tagsEnd and is null outside a tags element, so a tag
     * element outside tags makes tagStart throw and record a service error.
     */
    protected TagList tagList = null;
    /**
     * The service being built for the current element; each execute method appends this reference
     * to pendingServices, and reset() leaves it as it is.
     */
    protected PendingService pending = null;

    /**
     * Formula of the rollup spec currently open: set by rollupSpecStart, given its level paths and
     * stored on construct by rollupSpecEnd, then set back to null.
     */
    protected RollupFormula rollupFormula = null;
    /**
     * Rollup level names in the order the XML gives them, with repeats dropped by the set; that
     * order decides how named levels are split into paths in rollupSpecEnd. Cleared after every
     * rollup spec.
     */
    protected HashSet<String> rollupLevels = new LinkedHashSet<String>();

    /**
     * Services queued by the execute methods; kept across reset() and handed to
     * executeServiceTasks when 500 are queued and at requestsEnd. findObjectByKey also searches it
     * for models not yet stored.
     */
    protected List<PendingService> pendingServices = new ArrayList<PendingService>();

    protected final static CTLogger trace = LoggingManager.getLogger(KQIModelServiceProcessor.class);

    /**
     * Keeps the session servant used for every lookup, create, update and removal; the unit and
     * operator maps are built later, in requestsStart.
     */
    public KQIModelServiceProcessor(ProvisioningRequest request,
            KqiModelMultiManagementSessionServant server)
            throws ProvisionException {
        super(request);

        this.server = server;
    }

    /**
     * Load the element start and end handlers for this service type.
     *
     * @see com.caldazo.provision.core.agent.processor.AbstractServiceProcessor#load()
     */
    @Override
    protected void load() {
        // The base handlers are registered first and the KQI model handlers appended after them.
        super.load();
        super.elements.add(new XMLContractInfo());
        super.elements.add(new XMLTags());
        super.elements.add(new XMLTag());
        super.elements.add(new XMLRollupSpec());
        super.elements.add(new XMLRollupLevel());
    }

    /**
     * Reset the base information for the next service within this request.
     *
     * This method must be called at the end of the processing for each service
     * or processing for the next service will fail.
     */
    @Override
    protected void reset() {
        // pending, pendingServices and rollupFormula are not touched here: queued services must
        // outlive the single service, and the rollup state is cleared by rollupSpecEnd.
        super.reset();

        construct = null;
        original = null;
        tagList = null;
    }

    /**
     * @see com.caldazo.provision.core.agent.processor.AbstractServiceProcessor#requestsStart(org.xml.sax.Attributes)
     */
    @Override
    public void requestsStart(Attributes attributes) {
        super.requestsStart(attributes);

        // If the unit and operator maps cannot be built, a failure response is written for the
        // current service and the request is terminated, since every later unit and operator
        // lookup reads these maps.
        try {
            initialiseCaches();
        } catch (Exception exception) {
            super.generator.writeFailureResponse(super.service, "Service Processor Initialisation", exception);
            super.terminate();
        }
    }

    /**
     * Initialise base information for this service.
     *
     * @exception Exception Thrown if an error is encountered within the method.
     */
    protected void initialiseCaches()
            throws Exception {

        // Units are keyed by their toString form only, so a unit attribute must match that
        // spelling exactly; the supported lists are raw, hence the casts.
        List unitList = null;
        KqiUnitTypes type = null;

        kqiUnitMap = new HashMap<String, KqiUnitTypes>();

        unitList = KqiUnitTypes.getSupportedUnits();

        for (int i = 0; i < unitList.size(); ++i) {
            type = (KqiUnitTypes) unitList.get(i);
            kqiUnitMap.put(type.toString(), type);
        }

        List operatorList = null;
        KqiOperatorTypes typeOp = null;

        kqiOperatorMap = new HashMap<String, KqiOperatorTypes>();

        operatorList = KqiOperatorTypes.getSupportedOperators();

        for (int i = 0; i < operatorList.size(); ++i) {
            typeOp = (KqiOperatorTypes) operatorList.get(i);
            kqiOperatorMap.put(typeOp.toString(), typeOp);
            // The XML form as a second key lets either spelling resolve to the same operator;
            // where both spellings are equal the second put replaces the same entry.
            kqiOperatorMap.put(typeOp.toXML(), typeOp);
        }
    }

    /**
     * @see com.caldazo.provision.core.agent.processor.AbstractServiceProcessor#requestsEnd()
     */
    @Override
    public void requestsEnd() {
        // Runs whatever is still queued below the 500 threshold before the request ends; the maps
        // are cleared afterwards, and the try absorbs a failure such as a map left null when
        // initialiseCaches did not finish.
        this.executeServiceTasks();
        try {
            kqiUnitMap.clear();
            kqiOperatorMap.clear();
        } catch (Exception ignored) {}
        super.requestsEnd();
    }

    /**
     * ContractInfo handler.
     *
     * @param element
     *            The element name.
     * @param attributes
     *            The set of attributes defined for the element.
     */
    public void contractInfoStart(String element, Attributes attributes) {
        // Only handled for the listed service ordinals and only outside search results; other
        // ordinals ignore the element. Any failure, such as a missing attribute making
        // value.toString() throw, is recorded as a service error instead of stopping the parse.
        if (super.inContext && !super.isReadingSearchResults()) {
            switch (super.service.getOrdinal()) {
            case 0:
            case 2:
            case 5:
            case 707:
            case 807:
                try {
                    Object value = attributes.getValue("warningThreshold");
                    // The warning threshold is parsed as an integer, so a value such as "80.5"
                    // throws NumberFormatException and becomes the service error.
                    construct.setWarningLevel(new Integer(value.toString()));

                    value = attributes.getValue("violationThreshold");
                    // Example: with the percent unit, violationThreshold "95" is stored as 0.95;
                    // with any other unit "95" is stored as 95.0. The unit has to be on construct
                    // already for the conversion to happen.
                    if (construct.getUnit() != null && construct.getUnit().equals(KqiUnitTypes.PERCENT.toInteger())) { // unit 4: threshold given in percent, stored as a fraction
                        double d = new Double(value.toString()).doubleValue();
                        construct.setViolationThreshold(new Double(d / 100));
                    } else construct.setViolationThreshold(new Double(value.toString()));

                    value = attributes.getValue("operator");
                    // Goes through the operator map, so an unknown operator throws and becomes the
                    // contract information service error.
                    setOperatorOnObject(construct, (String) value);

                    // A contract marks the model contractable and combinable and not a KPI,
                    // turning on the first two flags that setCommonCreateAttributes sets to false;
                    // simple models are also promoted.
                    construct.setContractable(Boolean.TRUE);
                    construct.setCombinable(Boolean.TRUE);
                    construct.setKpi(Boolean.FALSE);

                    if (construct instanceof SimpleKqiModelContent) ((SimpleKqiModelContent) construct)
                            .setPromoted(Boolean.TRUE);
                } catch (Exception exception) {
                    super.addServiceError("Object contract information Error", exception);
                }
                break;

            default :
                break;
            }
        }
    }

    /**
     * Tags handler.
     *
     * @param attributes
     *            The set of attributes defined for the element.
     */
    public void tagsStart(String element, Attributes attributes) {
        // Starts a fresh tag list for the listed ordinals; tagStart fills it and tagsEnd hands it
        // to construct.
        if (super.inContext && !super.isReadingSearchResults()) {
            switch (super.service.getOrdinal()) {
            case 0:
            case 2:
            case 5:
            case 705:
            case 706:
            case 707:
            case 805:
            case 806:
            case 807:
                tagList = new TagList();
                break;

            default :
                break;
            }
        }
    }

    /**
     * Handle the end of the tags.
     */
    public void tagsEnd() {
        if (super.inContext && !super.isReadingSearchResults()) {
            switch (super.service.getOrdinal()) {
            case 0:
            case 2:
            case 5:
            case 705:
            case 706:
            case 707:
            case 805:
            case 806:
            case 807:
                // Storing and then nulling the list means a later tags element starts from a new
                // list rather than adding to this one.
                construct.storeTagList(tagList);
                tagList = null;
                break;

            default :
                break;
            }
        }
    }

    /**
     * Tag handler.
     *
     * @param attributes
     *            The set of attributes defined for the element.
     */
    public void tagStart(String element, Attributes attributes) {
        if (super.inContext && !super.isReadingSearchResults()) {
            switch (super.service.getOrdinal()) {
            case 0:
            case 2:
            case 5:
            case 705:
            case 706:
            case 707:
            case 805:
            case 806:
            case 807:
                try {
                    // A missing name passes null to setTag; any exception here is recorded as a
                    // service error rather than ending the parse.
                    Object value = attributes.getValue("name");
                    tagList.setTag(TagEnum.KQIINSTANTIATION, (String) value);
                } catch (Exception exception) {
                    super.addServiceError("Object tags Instantiation Error", exception);
                }
                break;

            default :
                break;
            }
        }
    }

    /**
     * Writes out any service errors that have occurred and optionally decides to terminate the current
     * request.
     *
     * @param object
     *            The provisionable object currently being worked on.
     */
    @Override
    protected void writeServiceErrors(Provisionable object) {
        // Errors are cleared after writing so they are not reported again for the next service;
        // terminateOnPolicy then decides whether the request goes on.
        super.writeServiceErrors(object);
        super.clearServiceErrors();
        super.terminateOnPolicy();
    }

    /**
     * Writes out any service errors that have occurred and optionally decides to terminate the current
     * request. Used for search based requests where there is no current construct.
     */
    @Override
    protected void writeServiceErrors() {
        // Same order as the overload, write, clear, then apply the termination policy, but with no
        // construct to report against.
        super.writeServiceErrors();
        super.clearServiceErrors();
        super.terminateOnPolicy();
    }

    /**
     * Append key information to the specified object being processed.
     *
     * @param object
     *            The object.
     * @param attributes
     *            The set of attributes defined for the element.
     */
    protected void appendKeyToObject(KqiModelContent object, Attributes attributes) {
        // A null or blank name becomes an Object Key error and nothing is set. The label falls
        // back to the name only when it is null or blank, so a label already on the object is
        // kept.
        try {
            String name = attributes.getValue("name");

            if (name == null || name.trim().length() == 0) throw new Exception("Null or zero length name specified");

            object.setModelName(name);
            if (object.getLabel() == null || object.getLabel().trim().length() == 0) object.setLabel(
                    attributes.getValue("name"));
        } catch (Exception exception) {
            super.addServiceError("Object Key Error", exception);
        }
    }

    /**
     * Append the foreign key information for this object.
     *
     * @param object
     *            The object.
     *
     * @exception Exception
     *                Thrown if any data required for the operation is not found.
     */
    protected void appendForeignBusinessKeys(KqiModelContent object)
            throws Exception {
        // Looks the resource type up by its foreign key; if the cache has no such type the name is
        // left as it was and no error is raised.
        RTCache cache = RTCache.getInstance();
        String key = object.getResourceType_FK();
        CachedResourceType rt = cache.getResourceTypeById(key);
        if (rt != null) object.setResourceTypeName(rt.getName());
    }

    /**
     * Set the KQI unit type on the specified object.
     *
     * @param object
     *            The object.
     * @param unit
     *            The unit.
     *
     * @exception Exception
     *                Thrown if the KQI Unit is unsupported.
     */
    protected void setUnitOnObject(KqiModelContent object, String unit)
            throws Exception {
        // A null or unknown unit fails the containsKey check, so a missing unit attribute gives
        // the message "Unsupported KQI Unit null". The object stores the unit's integer form, not
        // its name.
        if (!kqiUnitMap.containsKey(unit)) {
            throw new Exception("Unsupported KQI Unit " + unit);
        }

        KqiUnitTypes type = kqiUnitMap.get(unit);

        object.setUnit(type.toInteger());
    }

    /**
     * Set the weight unit type on the specified object.
     *
     * @param object
     *            The object.
     * @param unit
     *            The weight unit.
     *
     * @exception Exception
     *                Thrown if the weight Unit is unsupported.
     */
    protected void setWeightUnitOnObject(KqiModelContent object, String unit)
            throws Exception {
        // No supported-unit check happens here; what a given name maps to is decided by
        // WeightUnit.getUnitEnumValue.
        object.setWeightUnit(new Integer(WeightUnit.getInstance().getUnitEnumValue(unit)));
    }

    /**
     * Set the KQI Operator type on the specified object.
     *
     * @param object
     *            The object.
     * @param operator
     *            The Operator unit.
     *
     * @exception Exception
     *                Thrown if the KQI Operator is unsupported.
     */
    protected void setOperatorOnObject(KqiModelContent object, String operator)
            throws Exception {
        // Works like setUnitOnObject but against the operator map, which accepts both the toString
        // and the XML spelling.
        if (!kqiOperatorMap.containsKey(operator)) {
            throw new Exception("Unsupported KQI Operator " + operator);
        }

        KqiOperatorTypes type = kqiOperatorMap.get(operator);

        object.setOperator(type.toInteger());
    }

    /**
     * Set the ResourceType on the specified object.
     *
     * @param object
     *            The object.
     * @param resourceTypeName
     *            The resourceTypeName.
     *
     * @exception Exception
     *                Thrown if the resourceTypeName is unresolvable
     */
    protected void setResourceTypeOnObject(KqiModelContent object, String resourceTypeName)
            throws Exception {

        // The resource type is resolved by name from the cache; a null result becomes an exception
        // naming the type, and only its key is stored on the object.
        RTCache resolver = RTCache.getInstance();
        CachedResourceType rt = resolver.getResourceType(resourceTypeName);

        if (rt == null) throw new Exception("Unable to find Resource Type with name " + resourceTypeName);

        object.storeResourceTypeKey((ResourceTypeKey) rt.getKey());
    }

    /**
     * Find an existing KQIModel object with the specified key.
     *
     * @param name
     *            The key.
     *
     * @exception Exception
     *                Thrown if an existing KQIModel object with the specified key cannot be found.
     */
    protected KqiModelContent findObjectByKey(String name)
            throws Exception {
        // The server is asked first; only when it has no such model is the pending queue searched,
        // which lets a later service in the same request find a model queued earlier but not yet
        // run.
        KqiModelContent object = server.findKqiModel(name);
        
        if (object == null) {
        	// fall back to the services queued but not yet executed
            PendingService service = new PendingService(super.service);
            service.setName(name);
            
            // indexOf matches through PendingService.equals against this probe built from the
            // current service and the name; a hit returns the queued construct itself, not a
            // stored copy.
            int index = pendingServices.indexOf(service);
            if (index != -1) {
                PendingService cached = pendingServices.get(index);
                if (cached != null) object = cached.getConstruct();
            }
        }

        if (object == null) {
            throw new ObjectNotFoundException("Failed to find the KQI Model : " + name);
        }

        // The request's user name is set on whichever object is found, including a queued
        // construct.
        String userName = super.request.getUserName();
        object.setUserName(userName);

        return object;
    }

    /**
     * Find several existing KQIModel object with the specified key. Used to reduce the number
     * of underlying server calls.
     *
     * @param services
     *            The pending services whose models are to be found.
     *
     * @exception Exception
     *                Thrown if the lookup fails.
     */
    protected Map<String, KqiModelContent> findObjectsByKeys(List<PendingService> services)
            throws Exception {
        // Collects one name per pending service, in queue order, so all models are fetched in a
        // single server call; the map returned is whatever findKqiModels builds from these names.
        List<String> modelNames = new ArrayList<String>();
        for (int i = 0; i < services.size(); ++i) {
        	PendingService task = services.get(i);
        	modelNames.add(task.getName());
        }
        
        return server.findKqiModels(modelNames);
    }

    /**
     * Find an existing KQIModel object with the specified key.
     *
     * @param attributes
     *            The attributes used to construct the key.
     *
     * @exception Exception
     *                Thrown if an existing KQIModel object with the specified key cannot be found.
     */
    protected KqiModelContent findObjectByKey(Attributes attributes)
            throws Exception {
        String name = attributes.getValue("name");
        return findObjectByKey(name);
    }

    /**
     * Set common attributes on the create request.
     *
     * @param attributes
     *            The set of attributes defined for the element.
     * @param object
     *            The construct in which to hold the updated information.
     */
    protected void setCommonCreateAttributes(Attributes attributes, KqiModelContent object)
            throws Exception {

        // The resource type name is put on the object before it is resolved, so it is there even
        // when resolution throws and the create fails.
        String resourceTypeName = attributes.getValue("resourceType");
        object.setResourceTypeName(resourceTypeName);
        setResourceTypeOnObject(object, resourceTypeName);
        String rollupLevelName = attributes.getValue("rollup");
        RTCache cache = RTCache.getInstance();
        // The type is looked up a second time to read its rollup levels; setResourceTypeOnObject
        // has already thrown if no type has this name.
        CachedResourceType rt = cache.getResourceType(resourceTypeName);
        // A named rollup must match one of the type's levels by exact name, else the create fails;
        // without the attribute the type's first level becomes the base. The null check after the
        // loop detects no match only while the object has no rollup id before this call.
        if (rollupLevelName != null){
        	for (RollupLevel rl : rt.getLevels()) 
        		if (rl.getName().equals(rollupLevelName)){
        			object.setRollupId(rl.getId());
        			break;
        		}
        	if (object.getRollupId() == null)
        		throw new Exception("Could not find base rollup level: "+rollupLevelName);
        } else object.setRollupId(rt.getLevels()[0].getId());
        
        String value = attributes.getValue("force");

        // force changes only for a non-blank attribute, and any text other than "true" in any case
        // sets it to false; it is a processor-wide flag, not a field of the object.
        if (value != null && value.trim().length() != 0) super.force = Boolean.parseBoolean(value);

        object.setDescription(attributes.getValue("description"));
        object.setLabel(attributes.getValue("displayLabel"));
        object.setCategory(attributes.getValue("category"));

        // New models start non-contractable, non-combinable and not a KPI; a contract information
        // element later turns the first two on.
        object.setContractable(Boolean.FALSE);
        object.setCombinable(Boolean.FALSE);
        object.setKpi(Boolean.FALSE);

        // unit is required: a missing attribute reaches setUnitOnObject as null and throws.
        setUnitOnObject(object, attributes.getValue("unit"));

        // Without a weightUnit attribute the text "n/a" is passed to WeightUnit.
        String weightunit = attributes.getValue("weightUnit");
        if (weightunit != null) {
            setWeightUnitOnObject(object, weightunit);
        } else {
            setWeightUnitOnObject(object, "n/a");
        }

        // A blank or missing aggregate becomes false; Boolean.valueOf gives true only for "true"
        // in any case, so "yes" also gives false.
        String aggregate = attributes.getValue("aggregate");
        if (aggregate != null && aggregate.trim().length() != 0)
            object.setAggregate(Boolean.valueOf(aggregate));
        else object.setAggregate(Boolean.FALSE);
    }

    /**
     * Set common attributes on the update request.
     *
     * @param attributes
     *            The set of attributes defined for the element.
     * @param object
     *            The construct in which to hold the updated information.
     */
    protected void setCommonUpdateAttributes(Attributes attributes, KqiModelContent object)
            throws Exception {

        // Resource type and base rollup level cannot change after creation, so either attribute
        // makes the update throw. The other attributes are copied only when present, leaving the
        // rest of construct unset.
        String resourceTypeName = attributes.getValue("resourceType");
        if (resourceTypeName != null) throw new Exception("Resource Type not permitted in update request");
        if (attributes.getValue("rollup") != null)
        	throw new Exception("Base rollup level is not permitted in update request");

        String description = attributes.getValue("description");
        if (description != null) object.setDescription(description);

        String displayLabel = attributes.getValue("displayLabel");
        if (displayLabel != null) object.setLabel(displayLabel);

        String category = attributes.getValue("category");
        if (category != null) object.setCategory(category);

        String unit = attributes.getValue("unit");
        if (unit != null) {
            setUnitOnObject(object, unit);
        }

        String weightunit = attributes.getValue("weightUnit");
        if (weightunit != null) {
            setWeightUnitOnObject(object, weightunit);
        }

        String aggregate = attributes.getValue("aggregate");
        if (aggregate != null) {
            object.setAggregate(Boolean.valueOf(aggregate));
        }
    }

    /**
     * Queues the pending create service and resets for the next service. The queued services
     * are executed once 500 of them are pending.
     */
    public void executeCreate() {
        // With service errors the errors are written and nothing is queued. Otherwise pending is
        // queued and the per-service state reset before the size check; for example, queuing the
        // 500th service runs executeServiceTasks.
        if (super.hasServiceErrors()) {
            writeServiceErrors(construct);
            return;
        }
        pendingServices.add(pending);
        reset();
        if( pendingServices.size() >= 500 )
        	executeServiceTasks();
    }

    /**
     * Queues the pending delete service. The queued services are executed once 500 of them
     * are pending.
     */
    public void executeDelete() {
        // Same queueing as executeCreate, except that reset() is not called, so construct and
        // original keep their values after queueing.
        if (super.hasServiceErrors()) {
            writeServiceErrors(construct);
            return;
        }
        pendingServices.add(pending);
        if( pendingServices.size() >= 500 )
        	executeServiceTasks();
    }

    public void executeUpdate() {
  		// Default update path: queue, then fully reset.
  		executeUpdate(true);
	}
    
    /**
     * This will add the updated information to the pendingServices list, then call reset 
     * if reset is true, otherwise only clear the original.
     */
 
    protected void executeUpdate(boolean reset) {
        // A failure while queueing or running the tasks is reported as an update failure for the
        // current construct. The finally block runs on every outcome except the early
        // service-error return, so original is cleared each time and, when reset is true,
        // construct and tagList too.
        if (super.hasServiceErrors()) {
            writeServiceErrors(construct);
            return;
        }
        try {
            pendingServices.add(pending);
            if( pendingServices.size() >= 500 )
            	executeServiceTasks();
        } catch (Exception exception) {
            super.generator.writeFailureResponse(super.service, construct, "Object Update Error", exception);
            super.terminateOnPolicy();
        } finally {
        	if (reset)
        		reset();
        	else 
        		original = null;  // clear original even when a full reset is not wanted
        }
        
    }

	/**
	 * The original parameter is the model to store; createOrUpdateObject passes the queued
	 * construct here. A null gives an Object Create Error response but does not call
	 * terminateOnPolicy.
	 */
	protected KqiModelContent createObject(PendingService pendingService, KqiModelContent original) {
        KqiModelContent constructed = pendingService.getConstruct();
        ProvisioningService service = pendingService.getService();

    	if( original == null ){
    		ObjectNotFoundException exception = new ObjectNotFoundException("The KQI Model " + pendingService.getName() + " was not found.");
    		super.generator.writeFailureResponse(service, constructed, "Object Create Error", exception);
    		return null;
    	}

        try {
            // A new model starts at version 0.
            original.setLastUpdateVersionNumber(0);

            CombinedComputation computation = null;

            // If the computation cannot be extracted the exception is dropped and validation
            // skipped; an extracted computation that the server rejects is logged and reported
            // with a short message instead of the parser's own.
            try {
                computation = original.extractComputation();
            } catch (Exception e) {}
            
            if (computation!= null) {             
            	try {
            		server.validateFormula(computation);
                } catch (Exception e) {                 	
                    trace.error(e);
                    throw new Exception ("Failed to parse computation for model. See kmom server log for details");
                }
            
            }
                                
            // Stores the model, then puts the returned key on it and resolves its resource type
            // name so the success response carries both.
            original.setEntityKey(server.createEntityByValue(original));
            appendForeignBusinessKeys(original);
            super.generator.writeSuccessResponse(service, original);

            return original;
        } catch (DuplicateKeyException ex) {
            // Without force the duplicate ends this service as a failure; with force it is only
            // logged, no response is written, and the model that was not stored is returned as if
            // created.
            if (force == false) {
                // Trap the duplicate and fail
                trace.error(ex);
                super.generator.writeFailureResponse(service, constructed, "Object Creation Error", ex);
                super.terminateOnPolicy();
                return null;
            } else {
                // Ignore the error and preserve the service semantics but log
                trace.debug4("Forced install: Ignoring error " + ex.getMessage());
            }

            return original;
        } catch (Exception exception) {
            trace.error(exception);
            super.generator.writeFailureResponse(service, constructed, "Object Create Error", exception);
            super.terminateOnPolicy();
            return null;
        } finally {
            // reset() runs on every path that gets past the null check, including duplicates and
            // failures.
            this.reset();
        }
    }
    
    protected void updateObject(PendingService pendingService, KqiModelContent original){
    	KqiModelContent constructed = pendingService.getConstruct();
    	ProvisioningService service = pendingService.getService();
    	
    	// For ordinal 5 the outcome is collected in searchUpdateHolders instead of being written
    	// straight away; the same split applies to success and failure below.
    	if( original == null ){
    		ObjectNotFoundException exception = new ObjectNotFoundException("The  KQI Model " + pendingService.getName() + " was not found.");
    		if( service.getOrdinal() == 5 ){
    			SearchUpdateHolder holder = new SearchUpdateHolder("Object Update Error", exception);
    			super.searchUpdateHolders.addSearchUpdateHolder(false, holder);
    		} else
    			super.generator.writeFailureResponse(service, "Object Update Error", exception);
    		super.terminateOnPolicy();
    		return;
    	}
    	try {
            // The construct carries only changed fields, so it takes the stored key and model name
            // before merging.
            constructed.setEntityKey(original.getEntityKey());
            constructed.setModelName(original.getModelName());
            
            // The higher version wins: stored 7 and construct 9 give 9, stored 7 and construct 3
            // give 7. If a read throws, the stored version read so far is used, or -1 if that read
            // failed.
            long originalVersionNumber = -1;
            long constructedVersionNumber = -1;
            
            try {
                originalVersionNumber = original.getLastUpdateVersionNumber();
                constructedVersionNumber = constructed.getLastUpdateVersionNumber();
                if (constructedVersionNumber > originalVersionNumber) originalVersionNumber = constructedVersionNumber;
            } catch (Exception e) {}
    		constructed.setLastUpdateVersionNumber( originalVersionNumber );

    		// The clone keeps the pre-merge state for the before-and-after response; merge then
    		// changes the stored object in place, and that merged object is validated and saved.
    		KqiModelContent originalClone = (KqiModelContent) original.clone();
    		original.merge(constructed);
    		
    		CombinedComputation computation = null;
            try {
                computation = original.extractComputation();
            } catch (Exception e) {}            
            
            if (computation!= null) {             
            	try {
            		server.validateFormula(computation);
                } catch (Exception e) {                 	
                    trace.error(e);
                    throw new Exception ("Failed to parse computation for model. See kmom server log for details");
                }
            
            }
                 
    		server.setEntityByValue(original);
            // Both objects get their resource type names resolved so the before and after images
            // in the response match.
            appendForeignBusinessKeys(originalClone);
            appendForeignBusinessKeys(original);
            
    		if( service.getOrdinal() == 5 ){
    			SearchUpdateHolder holder = new SearchUpdateHolder(originalClone, original);
    			super.searchUpdateHolders.addSearchUpdateHolder(true, holder);
    		} else
    			super.generator.writeSuccessResponse(service, originalClone, original);
    	} catch (Exception exception){
    		if( service.getOrdinal() == 5 ){
    			SearchUpdateHolder holder = new SearchUpdateHolder(original, constructed, "Object Update Error", exception);
    			super.searchUpdateHolders.addSearchUpdateHolder(false, holder);
    		} else
    			super.generator.writeUpdateFailure(service, original, constructed, "Object Update Error", exception);
    		super.terminateOnPolicy();
    	}
    }

	/**
	 * A null stored model means create, with the queued construct as the object to store;
	 * otherwise update. On create the stored model or null is returned, on update the model passed
	 * in is returned after the merge whatever the outcome.
	 */
	protected KqiModelContent createOrUpdateObject(PendingService pendingService, KqiModelContent original){
        if( original == null )
        	original = createObject(pendingService, pendingService.getConstruct());
        else updateObject(pendingService, original);
        this.reset();
        return original;
    }

    /**
     * Deletes the model of the pending service and writes the result, or collects it for
     * search based deletes.
     */
    protected void deleteObject(PendingService pendingService, KqiModelContent original) {
        // For ordinal 4 outcomes are collected in searchDeleteHolders rather than written. A model
        // that cannot be found is reported but, unlike a failed removal, does not call
        // terminateOnPolicy.
        ProvisioningService service = pendingService.getService();

        if( original == null ){
        	ObjectNotFoundException exception = new ObjectNotFoundException("The KQI model " + pendingService.getName() + " was not found.");
        	if( service.getOrdinal() == 4 ){
        		SearchDeleteHolder holder = new SearchDeleteHolder("Object Deletion Error", exception);
        		super.searchDeleteHolders.addSearchDeleteHolder(false, holder);
        	} else
        		super.generator.writeFailureResponse(service, "Object Deletion Error", exception);
        	return;
        }
        
        try {
            // The request's user goes on the entity key before removal, and the resource type name
            // is resolved first when absent so the response can show it.
            String userName = super.request.getUserName();
            KqiModelKey key = (KqiModelKey) original.getEntityKey();
            key.setUserName(userName);
            
            if (original.getResourceTypeName() == null)
            	appendForeignBusinessKeys(original);
            
            server.removeEntityByKey(original.getEntityKey());

            if( service.getOrdinal() == 4 ){
            	SearchDeleteHolder holder = new SearchDeleteHolder(original);
            	super.searchDeleteHolders.addSearchDeleteHolder(true, holder);
            } else
            	super.generator.writeSuccessResponse(service, original);
        } catch (Exception exception) {
        	if( service.getOrdinal() == 4 ){
        		SearchDeleteHolder holder = new SearchDeleteHolder(original, "Object Deletion Error", exception);
        		super.searchDeleteHolders.addSearchDeleteHolder(false, holder);
        	} else
        		super.generator.writeFailureResponse(service, original, "Object Deletion Error", exception);
            super.terminateOnPolicy();
        }
    }

    /**
     * Queues the pending add-tags service. The queued services are executed once 500 of them
     * are pending.
     */
    public void executeAddTags() {
        // Queued like the other execute methods; whether tags were given is only checked when
        // addTagsToObject runs.
        if (super.hasServiceErrors()) {
            writeServiceErrors(construct);
            return;
        }
        pendingServices.add(pending);
        if( pendingServices.size() >= 500 )
        	executeServiceTasks();
    }

    /**
     * Queues the pending delete-tags service. The queued services are executed once 500 of them
     * are pending.
     */
    public void executeDeleteTags() {
        // Queued like the other execute methods; whether tags were given is only checked when
        // deleteTagsFromObject runs.
        if (super.hasServiceErrors()) {
            writeServiceErrors(construct);
            return;
        }
        pendingServices.add(pending);
        if( pendingServices.size() >= 500 )
        	executeServiceTasks();
    }

    /**
     * Queues the pending create-or-update service. The queued services are executed once 500
     * of them are pending.
     */
    public void executeCreateOrUpdate() {
        // Queued like the other execute methods; createOrUpdateObject chooses between create and
        // update when the queue runs.
        if (super.hasServiceErrors()) {
            writeServiceErrors(construct);
            return;
        }
        pendingServices.add(pending);
        if( pendingServices.size() >= 500 )
        	executeServiceTasks();
    }

    /**
     * Adds the tags of the pending service to the existing model and writes the result.
     */
    protected void addTagsToObject(PendingService pendingService, KqiModelContent original) {
        // Works on the stored model: constructed supplies only the tags and takes its key, name
        // and version from the stored model.
        KqiModelContent constructed = pendingService.getConstruct();
        ProvisioningService service = pendingService.getService();
        
    	if( original == null ){
    		ObjectNotFoundException exception = new ObjectNotFoundException("The  KQI Model " + pendingService.getName() + " was not found.");
			super.generator.writeFailureResponse(service, constructed, "Tag addition Error", exception);
    		return;
    	}
    	
        try {
            constructed.setEntityKey(original.getEntityKey());
            constructed.setModelName(original.getModelName());
            constructed.setLastUpdateVersionNumber(original.getLastUpdateVersionNumber());
            KqiModelContent originalClone = (KqiModelContent) original.clone();
            TagList tags = constructed.extractTagList();
            if (tags == null) throw new Exception("No Tags specified for addition");
            TagList originalTags = original.extractTagList();
            if (originalTags == null) originalTags = new TagList();
            // The union goes through a HashSet, so duplicates collapse and order is not kept.
            // Example: stored a and b plus requested b and c give a, b and c in set order. A
            // stored model without tags starts from an empty list.
            HashSet<String> originalTagsList = new HashSet<String>(Arrays.asList(originalTags
                    .getTags(TagEnum.KQIINSTANTIATION)));
            originalTagsList.addAll(Arrays.asList(tags.getTags(TagEnum.KQIINSTANTIATION)));

            String[] newTags = new String[originalTagsList.size()];
            originalTagsList.toArray(newTags);

            TagList newTagList = new TagList();
            newTagList.setTag(TagEnum.KQIINSTANTIATION, newTags);

            original.storeTagList(newTagList);

            server.setEntityByValue(original);
            appendForeignBusinessKeys(original);
            super.generator.writeSuccessResponse(service, originalClone, original);
        } catch (Exception exception) {
			super.generator.writeFailureResponse(service, constructed, "Tag addition error", exception);
            super.terminateOnPolicy();
        }
    }

    /**
     * Removes the requested tag names from the stored tags and saves the result; names that are
     * not stored are ignored.
     */
    protected void deleteTagsFromObject(PendingService pendingService, KqiModelContent original) {
        KqiModelContent constructed = pendingService.getConstruct();
        ProvisioningService service = pendingService.getService();
        
    	if( original == null ){
    		ObjectNotFoundException exception = new ObjectNotFoundException("The  KQI Model " + pendingService.getName() + " was not found.");
    		super.generator.writeFailureResponse(service, constructed, "Tag deletion Error", exception);
    		return;
    	}
    	
        try {
            constructed.setEntityKey(original.getEntityKey());
            constructed.setModelName(original.getModelName());
            constructed.setLastUpdateVersionNumber(original.getLastUpdateVersionNumber());
            KqiModelContent originalClone = (KqiModelContent) original.clone();
            TagList tags = constructed.extractTagList();
            if (tags == null) throw new Exception("No Tags specified for removal");
            TagList originalTags = original.extractTagList();
            // With no stored tags nothing is saved, and success is written with the construct as
            // the after image.
            if (originalTags == null)
            {
            	super.generator.writeSuccessResponse(service, originalClone, constructed);
            	return;
            }
            HashSet<String> originalTagsList = new HashSet<String>(Arrays.asList(originalTags
                    .getTags(TagEnum.KQIINSTANTIATION)));
            // Example: stored a, b and c minus requested b and x leave a and c; x has no effect.
            originalTagsList.removeAll(Arrays.asList(tags.getTags(TagEnum.KQIINSTANTIATION)));

            String[] newTags = new String[originalTagsList.size()];
            originalTagsList.toArray(newTags);

            TagList newTagList = new TagList();
            newTagList.setTag(TagEnum.KQIINSTANTIATION, newTags);

            original.storeTagList(newTagList);

            server.setEntityByValue(original);
            appendForeignBusinessKeys(original);
            appendForeignBusinessKeys(originalClone);
            super.generator.writeSuccessResponse(service, originalClone, original);
        } catch (Exception exception) {
            super.generator.writeFailureResponse(service, constructed, "Tag Deletion Error", exception);
            super.terminateOnPolicy();
        }
    }

    /**
     * Checks the rollup spec attributes against the construct's model type and fills the value,
     * weight and SQL formulas, which rollupSpecEnd later completes with level paths. Every error
     * becomes a Rollup formula service error.
     */
    public void rollupSpecStart(RollupFormula rollupFormula, Attributes attr) {
    	if (super.inContext && !super.isReadingSearchResults()){
    		try {
    			if (construct instanceof CombinedKqiModelContent){
    				CombinedKqiModelContent cb = (CombinedKqiModelContent)construct;
    				if (cb.extractCalculationMethod() == CalculationMethod.Instant) 
    					throw new Exception("rollup spec not supported for instant combined KQI models");
    			}
    			// Set only once the instant check passes, so a rejected instant combined model
    			// leaves rollupFormula as it was.
    			this.rollupFormula = rollupFormula;
    			String sqlValue = attr.getValue("sqlvalue");
    			String sqlWeight = attr.getValue("sqlweight");
    			String value = attr.getValue("value");
    			String weight = attr.getValue("weight");
    			AggregationAlgorithm va = null;
    			AggregationAlgorithm wa = null;
    			switch (rollupFormula.getType()){
    			// ADAPTER has no break and runs on into SQL: after value defaults to the
    			// persistence context column and weight to the expression built from the resolved
    			// aliases, it also gets the SQL aggregator defaults.
    			case ADAPTER:
    				if (!(construct instanceof SimpleKqiModelContent))
    					throw new Exception("Adapter rollup is used for combined model");
    				SimpleKqiModelContent c = (SimpleKqiModelContent)construct; 
    				if (value == null) value = c.extractPersistenceInfo().getContextColumnName();
    				if (weight == null){
	    				PersistenceInfoReader reader = new PersistenceInfoReader();
	    				weight = reader.extractWeightExpression(c.getResolvedAliases());
    				}
    			case SQL:
    				if (construct instanceof CombinedKqiModelContent) {
						CombinedKqiModelContent cb = (CombinedKqiModelContent)construct;
						CombinedComputation cc = cb.extractComputation();
						if (cc != null && cc.getFormula().equals("RollupOnly"))
							throw new Exception("SQL rollup not supported for rollup-only CKQI models");
					}
    				// Blank SQL aggregators default to weighted mean for the value and sum for the
    				// weight; given ones are normalised through getBySql.
    				if (sqlValue == null || sqlValue.length() == 0) sqlValue = AggregationAlgorithm.WMean.getSql();
    				else {
    					sqlValue = AggregationAlgorithm.getBySql(sqlValue).getSql();
    					if (sqlValue == null)
    						throw new Exception("Invalid sql aggregator: "+value);
    				} 
    	    		if (sqlWeight == null || sqlWeight.length() == 0) sqlWeight = AggregationAlgorithm.Sum.getSql();
    				else {
    					sqlWeight = AggregationAlgorithm.getBySql(sqlWeight).getSql();
    					if (sqlWeight == null)
    						throw new Exception("Invalid sql aggregator: "+sqlWeight);
    				} 
    				break;
    	    	// COMBINER defaults through the XML names: no value gives WMean, no weight gives
    	    	// Sum. A value that resolves to None is an error, while a weight that resolves to
    	    	// None becomes Sum.
    	    	case COMBINER:
    	    		if (value == null || value.length() == 0) {
    	    			va = AggregationAlgorithm.WMean;
    	    			value = va.toString();
    	    		} else {
    	    			va = AggregationAlgorithm.getByXML(value);
    	    			if (va.equals(AggregationAlgorithm.None)) 
    	    				throw new Exception("Invalid value formula for combined computation");
    	    		}
    	    		if (weight == null || weight.length() == 0){
    	    			wa = AggregationAlgorithm.Sum;
    	    			weight = wa.toString();
    	    		} else {
    	    			wa = AggregationAlgorithm.getByXML(weight);
    	    			if (wa.equals(AggregationAlgorithm.None)) weight = AggregationAlgorithm.Sum.toString();
    	    		}
    	    		break;
    			default:
    			}
    			// All four formulas are set whatever the type; for COMBINER the SQL formulas are
    			// just the attribute values, possibly null.
    			rollupFormula.setValueFormula(value);
    			rollupFormula.setWeightFormula(weight);
    			rollupFormula.setSqlValueFormula(sqlValue);
    			rollupFormula.setSqlWeightFormula(sqlWeight);
    		} catch (Exception ex) {
    			trace.error(ex);
    			super.addServiceError("Rollup formula Error", ex);
    		}
    	}
    }
    
    /**
     * Only records the name; it is checked against the resource type in rollupSpecEnd.
     */
    public void handleRollupLevel(String level) {
    	if (super.inContext && !super.isReadingSearchResults())
    		rollupLevels.add(level);
    }
    
    // Orders rollup levels from lower to higher; levels that are not directly comparable are
    // compared base type by base type, in an order derived from the number of distinct base
    // levels each base type has among the given levels.
    private class RLComparator implements Comparator<RollupLevel> {
    	/**
    	 * Base type positions in the order compare checks them, highest distinct-level count
    	 * first.
    	 */
    	final int[] ndx; 
    	public RLComparator(CachedResourceType rt, RollupLevel[] levels){
    		// For each base type position, counts how many different base levels the given levels
    		// use there.
    		int[] n = new int[rt.getBaseTypes().length];
    		for (int i=0;i<n.length;i++) {
    			HashSet<Integer> cnt = new HashSet<Integer>();
    			for (RollupLevel lvl : levels)
    				cnt.add(lvl.getBaseLevels()[i].getLevel());
    			n[i] = cnt.size();
    		}
    		ndx = new int[n.length];
			for (int i=0;i<n.length;i++){
    			int place = 0;
    			for (int j=0;j<n.length;j++){ 
    				// Place counts the base types that rank after i. Higher counts rank earlier,
    				// and ties go to the higher index. For example, n = {1, 3, 2} gives place =
    				// {0, 2, 1}, so ndx = {1, 2, 0} and base type 1 is compared first.
    				if (n[i] > n[j] || n[i] == n[j] && i > j) place++;
    			}
    			ndx[ndx.length - place - 1] = i;
    		}
    	}
    	
		@Override
		public int compare(RollupLevel o1, RollupLevel o2) {
			// Direct above and below relations decide first. Otherwise positions are compared in
			// ndx order: the first difference at a position where neither side is level 100
			// decides, while a difference involving 100 is kept only as a fallback. Example with
			// ndx {1, 2, 0}: base levels {10, 100, 20} against {10, 30, 5} record 70 at position
			// 1, then position 2 returns 15.
			if (o1.isAbove(o2)) return 1;
			if (o1.isBelow(o2)) return -1;
			// Without base levels, plain level numbers decide, for example 3 against 5 gives -2.
			if (o1.getBaseLevels() == null) return o1.getLevel() - o2.getLevel();
			RollupLevel[] base1 = o1.getBaseLevels();
			RollupLevel[] base2 = o2.getBaseLevels();
			int sum = 0;
			for (int j=0;j<base1.length;j++) {
				int i = ndx[j];
				int n = base1[i].getLevel() - base2[i].getLevel(); 
    			if (base1[i].getLevel() == 100 || base2[i].getLevel() == 100){
    				if (sum == 0) sum = n; // level 'all' of the base resource type place should go to upper list
    			} else if (n != 0) return n;
			}
			return sum;
		}
    	
    }
    
    private class LengthComparator implements Comparator<int[]>{

		@Override
		public int compare(int[] o1, int[] o2) {
			// Longer arrays first: lengths 2, 4 and 3 sort to 4, 3, 2.
			return o2.length - o1.length;
		}
    }
    
    /*
     * The algorithm is
     * 1. Sort ta in ascending order of levels.
     * 2. While not all levels are used do {
     *    predecessor = null;
     *    for (rl : unused levels)
     *    	if no base level of rl is the 'all' level
     *    		if predecessor is null or predecessor is below rl
     *    			add rl to the rollup path and predecessor=rl
     *    for (rl : unused levels)
     *    	if predecessor is null or predecessor is below rl
     *    		add rl to the rollup path and predecessor=rl
     *    prepend the highest used level below the path start, if any
     * }
     * 3. Sort the paths by descending length.
     */  
     private void buildDefaultList(RollupLevel[] ta, CachedResourceType rt){
     	// Each pass of the while loop adds at least one unused level, because the first unused
     	// level is taken while predecessor is null, so the loop ends and path.get(0) always
     	// exists.
     	Arrays.sort(ta, new RLComparator(rt, ta));
         HashSet<RollupLevel> used = new HashSet<>();
         ArrayList<ArrayList<RollupLevel>> paths = new ArrayList<>();
         while (used.size() < ta.length){
             ArrayList<RollupLevel> path = new ArrayList<>();
             paths.add(path);
             RollupLevel predecessor = null;
             levels: for (RollupLevel rl : ta) {
                 if (used.contains(rl)) continue;
                 // whole
                 for(RollupLevel brl : rl.getBaseLevels()) if(brl.getLevel() == 100) continue levels;
                 if (predecessor == null || predecessor.isBelow(rl)) {
                     path.add(rl);
                     predecessor = rl;
                 }
             }
             // Second pass lets levels that have a base level of 100 extend the chain left by the
             // first pass.
             for (RollupLevel rl : ta) {
                 if (used.contains(rl)) continue;
                 if (predecessor == null || predecessor.isBelow(rl)) {
                     path.add(rl);
                     predecessor = rl;
                 }
						
             }
             // The highest already-used level below the new path's start is put in front, so later
             // paths branch from a level of an earlier path.
             RollupLevel rl = path.get(0);
             predecessor = null;
             for (RollupLevel l : used)
                 if (l.isBelow(rl)) {
                     if (predecessor == null || l.isAbove(predecessor)) predecessor = l;
                 }
             used.addAll(path);
             if (predecessor != null) path.add(0, predecessor);
         }
         int[][] rp = new int[paths.size()][];
         for (int i = 0; i < rp.length; i++) {
             ArrayList<RollupLevel> path = paths.get(i);
             rp[i] = new int[path.size()];
             for (int j = 0; j < rp[i].length; j++) rp[i][j] = path.get(j).getId();
         }
         // Longest path first; the ids then go on the formula and the formula onto the construct.
         Arrays.sort(rp,new LengthComparator());
         rollupFormula.setRollupLevelIds(rp);
         construct.storeRollupComputation(rollupFormula);
     }

    /**
     * Turns each path into its level ids in path order; unlike buildDefaultList it neither sorts
     * the paths nor stores the formula on construct, which the caller does.
     */
    private void convert(ArrayList<ArrayList<RollupLevel>> paths){
        int[][] rp = new int[paths.size()][];
        for (int i=0;i<rp.length;i++){
        	ArrayList<RollupLevel> path = paths.get(i);
        	rp[i] = new int[path.size()];
        	for(int j=0;j<rp[i].length;j++) rp[i][j]=path.get(j).getId();
        }
        rollupFormula.setRollupLevelIds(rp);
    }
 
    /**
     * Checks the FIRST order rule: wherever the level differs from top, every later base position
     * must still equal base's. Example with base {a0, b0} and top {aT, bT}: {a1, b0} and {aT, b1}
     * pass, {a1, b1} fails because the second position moved before the first reached top.
     */
    private boolean isOrderFirst(RollupLevel level, RollupLevel base, RollupLevel[] top){
    	for (int i=0;i<level.getBaseLevels().length;i++){
    		if (level.getBaseLevels()[i].getId() != top[i].getId()){
    			for (int j=i+1;j<level.getBaseLevels().length;j++){
    				if (level.getBaseLevels()[j].getId() != base.getBaseLevels()[j].getId())
    					return false;
    			}
    		}
    	}
    	return true;
    }
 
    /**
     * Mirror of isOrderFirst, scanning from the last position: where the level differs from top,
     * every earlier position must still equal base's, so with the same base and top {a0, b1}
     * passes and {a1, b1} fails.
     */
    private boolean isOrderLast(RollupLevel level, RollupLevel base, RollupLevel[] top){
    	for (int i=level.getBaseLevels().length - 1;i >= 0 ; i--){
    		if (level.getBaseLevels()[i].getId() != top[i].getId()){
    			for (int j=i-1;j>=0;j--){
    				if (level.getBaseLevels()[j].getId() != base.getBaseLevels()[j].getId())
    					return false;
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * Starting from base's base levels, raises one position at a time toward top and records each
     * level whose base levels equal the current combination. FIRST steps positions from first to
     * last, LAST from last to first. The only caller passes an empty filter, so every matched
     * level is taken.
     */
    private ArrayList<RollupLevel> generateTypeSequence(	
    											RollupFormula.Order order,
    											CachedResourceType type,
    											RollupLevel base, 
    											RollupLevel[] levels, 
    											RollupLevel[] top,
    											ArrayList<RollupLevel> filter){
    	HashSet<RollupLevel> fs = new HashSet<RollupLevel>(filter);
    	RollupLevel[] current = base.getBaseLevels().clone();
    	CachedResourceType[] baseTypes = type.getBaseTypes();
    	ArrayList<RollupLevel> ret = new ArrayList<RollupLevel>(); 
    	switch(order){
    	case FIRST:
        	lp: for (int i=0;i<current.length;){
        		// A position already at its top level is done; otherwise the first level of that
        		// base type above the current one is taken, and after a match the scan restarts at
        		// the same position.
        		if (current[i].getLevel() == top[i].getLevel()) {i++; continue;}
        		RollupLevel[] l = baseTypes[i].getLevels();
        		for (int j=0;j<l.length;j++)
        			if (l[j].getLevel() > current[i].getLevel()){
    					current[i] = l[j];
    					next: for (int k=0;k<levels.length;k++){
    						RollupLevel[] b = levels[k].getBaseLevels();
    						for (int m=0; m<b.length; m++)
    							if (b[m].getId() != current[m].getId()) continue next;
    						if (filter.size() > 0 && !fs.contains(levels[k]))
    							continue lp;
    						ret.add(levels[k]);
    						continue lp;
    					}
        			}
        	}
        case LAST:
        	lp: for (int i=current.length-1;i>=0;){
        		if (current[i].getLevel() == top[i].getLevel()) {i--; continue;}
        		RollupLevel[] l = baseTypes[i].getLevels();
        		for (int j=0;j<l.length;j++)
        			if (l[j].getLevel() > current[i].getLevel()){
    					current[i] = l[j];
    					next: for (int k=0;k<levels.length;k++){
    						RollupLevel[] b = levels[k].getBaseLevels();
    						for (int m=0; m<b.length; m++)
    							if (b[m].getId() != current[m].getId()) continue next;
    						if (filter.size() > 0 && !fs.contains(levels[k]))
    							continue lp;
    						ret.add(levels[k]);
    						continue lp;
    					}
        			}
        	}
    	}
    	return ret;
    }
     
    public void rollupSpecEnd() {
        // Turns the collected level names into paths of level ids on rollupFormula and stores it
        // on construct. Any error becomes a service error, and the finally block resets the
        // formula and names for the next spec.
        if (super.inContext && !super.isReadingSearchResults()) {
        	CachedResourceType rt = null;
            try {
				RTCache cache = RTCache.getInstance();
                String resourceTypeName = construct.getResourceTypeName();
                Integer rollupId = construct.getRollupId();
                if (resourceTypeName == null) {
                    // An update request carries no resource type name, so the type and the base
                    // level are taken from the stored model.
                    KqiModelContent original = findObjectByKey(pending.getName());
                    ResourceTypeKey key = original.extractResourceTypeKey();
                    rt = cache.getResourceType(key);
                    if (rollupId == null) rollupId = original.getRollupId();
                } else {
                    rt = cache.getResourceType(resourceTypeName);
                }
                if (rt == null) throw new Exception("ResourceType not found: " + construct.getResourceTypeName());
                // With no rollup id on the construct or the stored model, the first level of the
                // resource type is taken as the base, the same default setCommonCreateAttributes uses.
                int id = rollupId == null ? rt.getLevels()[0].getId() : rollupId;
    			RollupLevel base = cache.getRollupLevel(id);
                RollupLevel[] lvls = rt.getLevels();
                ArrayList<RollupLevel> targets = new ArrayList<>();
                // Each name must be a level of the type and above the base; an unknown name or one
                // not above the base fails the whole spec.
                l: for (String name : rollupLevels) {
                    for (RollupLevel lvl : lvls)
                        if (lvl.getName().equals(name)) {
                            if (lvl.isAbove(base)) {
                            	targets.add(lvl);
                            	continue l;
                            } else
                                throw new Exception("Rollup level " + name + " is not above " + base.getName());
                        }
                    throw new Exception("Rollup level " + name + " not found");
                }
                
                // A non-composite type gets one path: the named levels, or every level above the
                // base when none were named, sorted by RollupLevel's natural order; the formula's
                // order setting is not used.
                if (rt.getType() != ResourceTypeValue.Type.COMPOSITE) {
                	if (targets.size() == 0) {
	                	for (RollupLevel rl : lvls)
	                		if (rl.isAbove(base)) 
	                			targets.add(rl);
	                	if (targets.size() == 0)
	                		throw new Exception("Rollup is not possible for rollup level: "+base.getName());
                	};
                	RollupLevel[] ta = targets.toArray(new RollupLevel[targets.size()]);
                	targets.clear();
                	int[][] rp = new int[][]{new int[ta.length]};
                	Arrays.sort(ta);
                	for (int i=0;i<ta.length;i++) rp[0][i] = ta[i].getId();
                	rollupFormula.setRollupLevelIds(rp);
                    construct.storeRollupComputation(rollupFormula);
                    return;
                }
                
            	// For each base position, top ends up holding the highest base level any level of
            	// the type uses there; it is the end point for the order checks and the generated
            	// sequence.
            	RollupLevel[] top = base.getBaseLevels().clone();
            	for (int i=0;i<lvls.length;i++)
            		for (int j=0;j<top.length;j++)
            			if (top[j].getLevel() < lvls[i].getBaseLevels()[j].getLevel())
            				top[j] = lvls[i].getBaseLevels()[j]; 
                
                // Named levels must fit the FIRST or LAST order; DEFAULT and LIST take them as
                // given.
                if (targets.size() > 0){
                    for (RollupLevel lvl : targets){
                    	switch (rollupFormula.getOrder()){
                    	case FIRST: if (!isOrderFirst(lvl, base, top))
                    		throw new Exception("Rollup level " + lvl.getName() + " does not correspond order type - first");
                    	break;
                    	case LAST: 
                    		if (!isOrderLast(lvl, base, top))
                    			throw new Exception("Rollup level " + lvl.getName() + " does not correspond order type - last");
                    	}
                    }
                } else {
                    // With no names, FIRST and LAST generate the sequence, DEFAULT takes every
                    // level above the base, and LIST throws.
                    switch (rollupFormula.getOrder()){
                    case FIRST:
                    case LAST: 
                    	targets = generateTypeSequence(rollupFormula.getOrder(), rt, base, lvls, top, targets);
                    	break;
                    case LIST: throw new Exception("No rollup list specified");
                    case DEFAULT:
    			        for (RollupLevel rl : lvls)
    			            if (rl.isAbove(base)) targets.add(rl);
                    }
                    if (targets.size() == 0)
                    	throw new Exception("Rollup is not possible for rollup level: "+base.getName());
                }
                
                switch (rollupFormula.getOrder()){
                case DEFAULT: 
			        RollupLevel[] ta = targets.toArray(new RollupLevel[targets.size()]);
			        buildDefaultList(ta, rt);
			    break;
                default:
                	// Splits targets into chains in their given order. Example: targets L1, L2, L3
                	// where L2 is above L1 but L3 is not above L2 give the paths [L1, L2] and
                	// [L3].
                	ArrayList<ArrayList<RollupLevel>> paths = new ArrayList<>();
                	ArrayList<RollupLevel> path = new ArrayList<>();
                	for (int ndx=0;ndx<targets.size();ndx++){
                		RollupLevel level = targets.get(ndx);
                		// A new path starts whenever a level is not above the previous target.
                		if (path.size() > 0 && !level.isAbove(targets.get(ndx-1))) {
                			paths.add(path);
                			path = new ArrayList<>();
                		}
                		path.add(level);
                	}
                	if (path.size() > 0) paths.add(path);
                	convert(paths);
                    construct.storeRollupComputation(rollupFormula);
                }
            } catch (Exception ex) {
                trace.error(ex);
                super.addServiceError("Rollup formula Error", ex);
            } finally {
            	// Cleared on every outcome so the next rollup spec starts with no formula and no
            	// level names.
            	rollupFormula = null;
            	rollupLevels.clear();
            }
        }
    }
}
