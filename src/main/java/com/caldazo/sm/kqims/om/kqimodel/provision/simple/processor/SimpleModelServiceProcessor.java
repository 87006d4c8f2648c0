package com.caldazo.sm.kqims.om.kqimodel.provision.simple.processor;

import com.caldazo.om.common.EntityValueIterator;
import com.caldazo.om.common.QueryValue;
import com.caldazo.provision.core.ProvisionException;
import com.caldazo.provision.core.agent.processor.XMLCreate;
import com.caldazo.provision.core.agent.processor.XMLDelete;
import com.caldazo.provision.core.agent.processor.XMLSearch;
import com.caldazo.provision.core.agent.processor.XMLSearchDelete;
import com.caldazo.provision.core.agent.processor.XMLSearchUpdate;
import com.caldazo.provision.core.agent.processor.XMLUpdate;
import com.caldazo.provision.core.agent.service.SearchService;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.caldazo.service.OMException;
import com.caldazo.service.registrar.SessionRegistrar;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelContent;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelFactory;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.provision.PendingService;
import com.caldazo.sm.kqims.om.kqimodel.provision.processor.KQIModelServiceProcessor;
import com.caldazo.sm.kqims.om.kqimodel.provision.simple.SimpleModelSearchFactory;
import com.caldazo.sm.kqims.om.kqimodel.provision.simple.service.SimpleModelServices;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.kqims.om.kqimodel.support.AggregationAlgorithm;
import com.caldazo.sm.kqims.om.kqimodel.support.KqiUnitTypes;
import com.caldazo.sm.kqims.om.kqimodel.support.PersistenceInfo;
import com.caldazo.sqm.data.DataSourceException;
import com.caldazo.sqm.data.type.service.session.DSTManagerLocal;
import com.caldazo.sqm.data.type.service.spi.transfer.DataSourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * This class is the Simple KQI Model specific service processor. It provides overriden behaviour for the common
 * services specified in abstract class KQIModelServiceProcessor. Also provides Simple Model specific behaviour for the
 * search service.
 */
public class SimpleModelServiceProcessor extends KQIModelServiceProcessor {
    protected SimpleKqiModelFactory objectFactory = null;
    protected SimpleModelSearchFactory searchFactory = null;
    protected QueryValue searchQuery = null;
    protected boolean persisted = true;
    protected List<String> kqiParameterList = null;
    protected List<String> dataSourceTypes = new ArrayList<String>();

    /**
     * Constructor for individual request processor.
     * 
     * @preconditions None
     * @postconditions None
     * @param request of type ProvisioningRequest.
     * @param server of type KqiModelMultiManagementSessionServant.
     * @throws ProvisionException
     */
    @SuppressWarnings({ "rawtypes" })
    public SimpleModelServiceProcessor(ProvisioningRequest request,
            KqiModelMultiManagementSessionServant server) throws ProvisionException {
        super(request, server);

        objectFactory = new SimpleKqiModelFactory();
        searchFactory = new SimpleModelSearchFactory();

        SessionRegistrar registry = SessionRegistrar.getSessionRegistrar();
        try {
            DSTManagerLocal dsTypeServer = (DSTManagerLocal) registry.lookupSession("ds.type",
                    "default");
            List dataSources = dsTypeServer.searchForAllDataSourceTypes();
            for (int i = 0; i < dataSources.size(); i++) {
                DataSourceType type = (DataSourceType) dataSources.get(i);
                dataSourceTypes.add(type.getName());
            }
        } catch (OMException e) {
            throw new ProvisionException(e);
        } catch (DataSourceException e) {
            throw new ProvisionException(e);
        }
    }

    /** Specify the XML tags of interest to XMLServiceHandler */
    @Override
    protected void load() {
        super.load();
        super.elements.add(new XMLSimpleKQIModel());
        super.elements.add(new XMLKPI());
        super.elements.add(new XMLHistorical());
        super.elements.add(new XMLRunning());
        super.elements.add(new XMLKQI());
        super.elements.add(new XMLParameter());
        super.elements.add(new XMLSearch(SimpleModelServices.SEARCH_FOR_SIMPLEMODEL_BY_CATEGORY_SERVICE));
        super.elements.add(new XMLSearch(SimpleModelServices.SEARCH_FOR_SIMPLEMODEL_BY_RT_SERVICE));
        super.elements.add(new XMLSearch(SimpleModelServices.SEARCH_FOR_ALL_SIMPLEMODEL_SERVICE));
        super.elements.add(new XMLSearch(
                SimpleModelServices.SEARCH_FOR_SIMPLEMODEL_BY_PACKAGE_SERVICE));
        super.elements.add(new XMLCreate(SimpleModelServices.CREATE_SIMPLEMODEL_SERVICE));
        super.elements.add(new XMLDelete(SimpleModelServices.DELETE_SIMPLEMODEL_SERVICE));
        super.elements.add(new XMLUpdate(SimpleModelServices.UPDATE_SIMPLEMODEL_SERVICE));
        super.elements.add(new XMLSearchUpdate(
                SimpleModelServices.SEARCH_UPDATE_SIMPLEMODEL_SERVICE));
        super.elements.add(new XMLSearchDelete(
                SimpleModelServices.SEARCH_DELETE_SIMPLEMODEL_SERVICE));

        super.elements.add(new XMLAddInstantiationTags());
        super.elements.add(new XMLDeleteInstantiationTags());
        super.elements.add(new XMLCreateOrUpdateSimpleModel());
    }

    /**
     * Intercept invocation of new terminal service in base class allowing progressive execution of service operations
     * in batches if they are common to the previous service and if execution limit not yet reached.
     */
    @Override
    public void activateService(ProvisioningService service, Attributes attributes) {
        // Flush the queued batch before starting a new service when the service kind changes from
        // the previous one or 500 tasks are already pending, so one batch only ever holds tasks of
        // a single service kind and stays bounded in size.
        if (super.service.getOrdinal() != service.getOrdinal()
                || pendingServices.size() >= 500) {
            executeServiceTasks();
        }
        super.activateService(service, attributes);
    }

    /**
     * Overriden behaviour to execute batches of service requests progressively.
     */
    @Override
    public void executeServiceTasks() {
        if (pendingServices.size() == 0) {
            return;
        }

        int size = pendingServices.size();
        // note index for the error processing below..
        int index = 0;
        try {
            PendingService task = null;
            // All models named by the pending tasks are resolved up front in one lookup; later
            // tasks in the batch read from this map, so a create earlier in the batch must be
            // added to it before a following task can find that model.
            Map<String, KqiModelContent> resolvedModels = super.findObjectsByKeys(pendingServices);
            // progress through the list of services to execute as a single service..
            for (index = 0; index < size; index++) {
                // walk through the services..
                task = pendingServices.get(index);
                KqiModelContent original = null;
                // execute the processor for this service..
                switch (task.getServiceType()) {
                // this is a model creation service.
                case 0:
                    original = task.getConstruct();
                    KqiModelContent created = createObject(task, original);
                    if (created != null) {
                        // Register the newly created model under its name so a later delete,
                        // update or tag task in the same batch resolves it instead of getting
                        // null.
                        resolvedModels.put(created.getModelName(), created);
                    }
                    break;

                // this is a model removal service.
                case 1:
                case 4:
                    // A name not found in the resolved map yields null here; deleteObject,
                    // updateObject and the tag methods receive that null as the original.
                    original = resolvedModels.get(task.getName());
                    deleteObject(task, original);
                    break;

                // model update service
                case 2:
                case 5:
                    original = resolvedModels.get(task.getName());
                    updateObject(task, original);
                    break;

                case 705:
                    original = resolvedModels.get(task.getName());
                    super.addTagsToObject(task, original);
                    break;

                case 706:
                    original = resolvedModels.get(task.getName());
                    super.deleteTagsFromObject(task, original);
                    break;

                case 707:
                    original = resolvedModels.get(task.getName());
                    original = createOrUpdateObject(task, original);
                    if (original != null) {
                        // A model created here is registered as in case 0, so a later task of
                        // the batch updates it.
                        resolvedModels.put(original.getModelName(), original);
                    }
                    break;
                default:
                    // do nothing
                }
            }
        }
        catch (Exception exception) {
            PendingService task = null;
            // some execution failed. Scan the tasks from the failure point to create error responses..
            for (int i = index; i < size; i++) {
                // get the service for which not executed..
                task = pendingServices.get(i);
                super.generator.writeFailureResponse(task.getService(), "Service Execution Error",
                        exception);
            }
            // according to poolicy, and other state flags, may be all processing is now exhausted..
            super.terminateOnPolicy();
            return;
        } // and finish up with clearing the tasks so we have a clean process..
        finally {
            // Runs on success, on failure and on the early return, so the pending list is always
            // empty when this method exits.
            pendingServices.clear();
        }
    }

    /**
     * Resets internal processor state values.
     */
    @Override
    protected void reset() {
        super.reset();
        // The parameter list is dropped; the next kpiStart or kqiStart creates a fresh one.
        kqiParameterList = null;
    }

    /**
     * Start new Simple Model object instantiation.
     * 
     * @param attributes
     *            XML attributes for this object.
     */
    public void objectStart(Attributes attributes) {
        // flag that we're processing an object element..
        super.inContext = true;

        // what kind of type processing will the this demand..
        switch (super.service.getOrdinal()) {
        // this is a model creation service.
        case 0:
            // get a new construct, associated with a new task for this service itme..
            construct = makeCreateObject(attributes);
            // Creation builds a full construct from the element attributes; the task is queued
            // later and the model name is set from the key element.
            pending = new PendingService(super.service);
            pending.setConstruct(construct);
            break;

        // this is a removal service.
        case 1:
        case 4:
            // stash the task for processing once the object instantiation is complete..
            pending = new PendingService(super.service);
            break;
        // this is a model update service
        case 2:
            // get a new construct, associated with a new task for this service itme..
            construct = makeUpdateObject(attributes);
            pending = new PendingService(super.service);
            pending.setConstruct(construct);
            break;
        case 5:
            // construct may already be set.. check before create
            if (construct == null) {
                construct = makeUpdateObject(attributes);
            }
            pending = new PendingService(super.service);
            pending.setConstruct(construct);
            break;

        case 705:
        case 706:
            // get a new construct, associated with a new task for this service itme..
            construct = makeUpdateObject(attributes);
            pending = new PendingService(super.service);
            pending.setConstruct(construct);
            break;

        case 707:
            // get a new construct, associated with a new task for this service itme..
            construct = makeCreateObject(attributes);
            pending = new PendingService(super.service);
            pending.setConstruct(construct);
            break;
        default:
            return;
        }
    }

    /**
     * Finish object contruction and if search delete or search update, then execute the service.
     */
    public void objectEnd() {
        // closing services element..
        super.inContext = false;

        switch (super.service.getOrdinal()) {
        case 4:
            // Search-delete and search-update run as soon as the object element closes instead of
            // being batched as pending tasks.
            executeDelete();
            break;

        case 5:
            executeUpdate(false);
            break;
        default:
            return;
        }
    }

    /**
     * Executes the search tasks.
     */
    public void executeSearch() {
        try {
            // Errors collected while parsing the search parameters abort the search and are
            // reported in its place.
            if (super.hasServiceErrors()) {
                // OK.. so this search is wrong. Don't do it!
                writeServiceErrors();
                return;
            }

            EntityValueIterator iterator = null;
            if (searchQuery != null) {
                // When no query was built, for example after an unknown search type or a failed
                // query build, a null iterator is passed on to the success writer.
                iterator = server.searchEntityValues(searchQuery, null);
            }

            writeSearchSuccess(iterator, 400);
        }
        // failure to complete the search due to some internal issue.
        catch (Exception exception) {
            super.generator.writeSearchFailure(super.service, searchId,
                    "Search Execution Error", exception);
            super.terminateOnPolicy();
            return;
        }
        // finalise and cleanup in a well behaved manner
        finally {
            // The search factory and query are cleared on every exit path so parameters from one
            // search never carry over into the next.
            searchFactory.clear();
            searchQuery = null;
        }
    }

    /**
     * Start parameter. This is used by KPI and KQI types. The KPI parameter is the name of a resource on which the KPI
     * is computed. The KQI parameter name is the alias of a contributing (KPI) model, optionally accompanied by an
     * expression, and the expression may have an aggregation operator applied. Parameters of either kind are kept on a
     * list, which is converted to a delimitted string in the 'inputs' field when the KQI element ends.
     * 
     * @param attributes
     *            XML attributes for this object.
     */
    public void parameterStart(String element, Attributes attributes) {
        // if not in object (or in search) processing, then we don't care
        if (!inContext || isReadingSearchResults()) {
            return;
        }
        switch (super.service.getOrdinal()) {
        // this is a model creation service.
        case 0:
        case 2:
        case 5:
        case 707:
            String variableName = attributes.getValue("name");
            String modelName = attributes.getValue("model");
            String aggr = attributes.getValue("aggregate");
            // kqiStart sets the formula name to "Expression" when the element has no "expression"
            // attribute; that mode decides whether aggregates and model names are allowed.
            boolean isExpression = "Expression"
                .equals(((SimpleKqiModelValue) construct).getFormulaName());
            // An aggregate is only permitted on expression models; any other model rejects it.
            if (aggr != null) {
                if (!isExpression) {
                    super.addServiceError("Object creation error", new Exception(
                        trace.localise(318, null)));
                    return;
                }
                AggregationAlgorithm aa = AggregationAlgorithm.getAggregationAlgorithm(aggr);
                // The parsed algorithm must read back as the given name, ignoring case, so an
                // unrecognised name that falls back to some other algorithm is rejected.
                if (!aa.toString().equalsIgnoreCase(aggr)) {
                    super.addServiceError("Object creation error", new Exception(
                        trace.localise(319, new Object[] { aggr })));
                    return;
                }
                // Only this subset of algorithm ordinals is accepted for a parameter, and the
                // canonical spelling from the algorithm replaces what the caller wrote.
                switch (aa.getOrdinal()) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 8:
                case 10:
                    aggr = aa.toString();
                    break;
                default:
                    super.addServiceError("Object creation error", new Exception(
                        trace.localise(319, new Object[] { aggr })));
                    return;
                }
            } else {
                // A missing aggregate is stored explicitly as None, so every expression parameter
                // always has three fields.
                aggr = AggregationAlgorithm.None.toString();
            }

            // if the algorithm is Expression, then the formula has aliases, and so the
            // 'inputs' field becomes delimitted..
            if (isExpression) {
                // model input parameter names must be provided..
                if (modelName == null || variableName == null) {
                    super.addServiceError("Object creation error", new Exception(
                        trace.localise(320, null)));
                    return;
                }

                // since this is a formula model needing the full collection of inputs, we need to add the incoming
                // parameter value for later concatenation
                StringBuilder s = new StringBuilder();
                // Each expression parameter is stored as "name;model;aggregate", for example
                // "a;ModelA;None"; kqiEnd later joins these entries with '|'.
                s.append(variableName);
                s.append(";");
                s.append(modelName);
                s.append(";");
                s.append(aggr);
                kqiParameterList.add(s.toString());
            }
            // otherwise a KPI declaration.. and we should have an empty modelname..
            else {
                // any input model names are illegal in a KPI!
                if (modelName != null) {
                    super.addServiceError("Object creation error", new Exception(
                        trace.localise(321, null)));
                    return;
                }

                // use a KPI input paramater as the new inputs value.
                kqiParameterList.add(variableName);
            }
            break;

        default:
            return;
        }
    }

    /**
     * Start the KPI instantiation payload
     * 
     * @param attributes
     *            XML attributes for this object.
     */

    public void kpiStart(String element, Attributes attributes) {
        // if not in object (or in search) processing, then we don't care
        if (!inContext || isReadingSearchResults()) {
            return;
        }
        switch (super.service.getOrdinal()) {
        // this is a model creation service.
        case 0:
        case 2:
        case 5:
        case 707:
            try {
                kqiParameterList = new ArrayList<String>();
                String contextName = attributes.getValue("contextName");
                String processBlock = attributes.getValue("processBlock");
                String expression = attributes.getValue("expression");

                if (contextName == null || contextName.trim().length() == 0) {
                    throw new Exception("A contextName must be specified");
                }
                if (processBlock == null || processBlock.trim().length() == 0) {
                    throw new Exception("A processBlock must be specified");
                }
                if (expression == null || expression.trim().length() == 0) {
                    throw new Exception("An expression must be specified");
                }
                // The context is built as "contextName.processBlock", for example "ctx" and "pb"
                // give "ctx.pb".
                String cn = contextName + "." + processBlock;

                // pulls out whatever persistence settings are in the object just in case
                // the update did not provide all of the details for the persisted attributes..
                PersistenceInfo persistenceInfo = ((SimpleKqiModelContent) construct)
                    .extractPersistenceInfo();
                // Existing persistence settings are kept as they are, so the context and
                // expression above only take effect when the construct has none yet.
                if (persistenceInfo == null) {
                    persistenceInfo = new PersistenceInfo();
                    // A single space is stored as the table name, never an empty or null value.
                    persistenceInfo.setTableName(" ");
                    persistenceInfo.setContextName(cn);
                    persistenceInfo.setContextColumnName(expression);
                }
                // The persisted flag is the processor field most recently set by makeCreateObject,
                // so an update without "isPersisted" carries over the value from an earlier create
                // in the same processor.
                persistenceInfo.setIsPersisted(persisted);
                ((SimpleKqiModelContent) construct).storePersistenceInfo(persistenceInfo);

                ((SimpleKqiModelContent) construct).setFormulaName("Custom");

                // resource, optional accuracy and optional weight make up the resolved aliases
                String accuracyExpression = attributes.getValue("accuracy");
                String resourceVariable = attributes.getValue("resourceVariable");
                String weightVariable = attributes.getValue("weight");
                if (resourceVariable == null || resourceVariable.trim().length() == 0) {
                    throw new Exception("A resourceVariable must be specified");
                }
                String resolvedAliases = resourceVariable;
                if (accuracyExpression != null && accuracyExpression.length() > 0) {
                    // The aliases combine as "resource[,ACC=accuracy][,WEIGHT=weight]", for
                    // example "res,ACC=acc,WEIGHT=w". The accuracy is used untrimmed, while the
                    // weight is trimmed.
                    resolvedAliases = resourceVariable + ",ACC=" + accuracyExpression;
                }

                if (weightVariable != null && weightVariable.trim().length() > 0) {
                    resolvedAliases = resolvedAliases + ",WEIGHT=" + weightVariable.trim();
                }
                ((SimpleKqiModelContent) construct).setResolvedAliases(resolvedAliases);

                // n/a
                ((SimpleKqiModelContent) construct).setInputs("n/a");

                // KQI window settings, not used in this context
                ((SimpleKqiModelContent) construct).setTimeSliceOffSet(new Integer(0));
                // A KPI has no window, so the time slice offset and the window size are both
                // forced to 0.
                construct.setWindowSize(new Integer(0));
            } catch (Exception exception) {
                super.addServiceError("Object regionalistion Instantiation Error", exception);
            }
            return;

        default:
            return;
        }
    }

    /**
     * Start the Historical instantiation payload
     * 
     * @param attributes
     *            XML attributes for this object.
     */

    public void historicalStart(String element, Attributes attributes) {
        // if not in object (or in search) processing, then we don't care
        if (!inContext || isReadingSearchResults()) {
            return;
        }

        switch (super.service.getOrdinal()) {
        // this is a model creation service.
        case 0:
        case 2:
        case 5:
        case 707:
            try {
                String input = attributes.getValue("input");
                if (input == null || input.trim().length() == 0) {
                    throw new Exception("An input model must be specified");
                }
                String windowStr = attributes.getValue("window");
                if (windowStr == null || windowStr.trim().length() == 0) {
                    throw new Exception("A historical window must be specified");
                }
                // A non-numeric window throws NumberFormatException, which is reported below as a
                // service error.
                Integer window = new Integer(windowStr);
                String timesliceStr = attributes.getValue("timeslice");
                String formula = attributes.getValue("formula");
                if (formula == null || formula.trim().length() == 0) {
                    throw new Exception("A formula must be specified");
                }

                PersistenceInfo persistenceInfo = new PersistenceInfo();
                persistenceInfo.setTableName(" ");
                persistenceInfo.setContextName(null);
                persistenceInfo.setContextColumnName(null);
                // The "persist" attribute is stored as the persistence info's HMDL type and may be
                // null.
                persistenceInfo.setHmdlType(attributes.getValue("persist"));
                persistenceInfo.setIsPersisted(persisted);
                ((SimpleKqiModelContent) construct).storePersistenceInfo(persistenceInfo);
                ((SimpleKqiModelContent) construct).setFormulaName(formula);
                ((SimpleKqiModelContent) construct).setResolvedAliases(null);
                ((SimpleKqiModelContent) construct).setInputs(input);
                // The time slice is only set when given, so an update without it leaves any offset
                // already on the construct unchanged.
                if (timesliceStr != null && timesliceStr.trim().length() > 0) {
                    ((SimpleKqiModelContent) construct).setTimeSliceOffSet(new Integer(timesliceStr));
                }
                ((SimpleKqiModelContent) construct).setWindowSize(window);
                // a moving standard deviation gets its own output unit
                if ("MovingStdDev".equals(formula)) {
                    // MovingStdDev overrides the unit with a fixed value, whatever unit the create
                    // or update attributes set.
                    construct.setUnit(KqiUnitTypes.STANDARD_DEVIATION.toInteger());
                }
            } catch (Exception exception) {
                super.addServiceError("Object historical Instantiation Error", exception);
            }
            return;
        default:
            return;
        }
    }

    /**
     * Start the Running instantiation payload
     * 
     * @param attributes
     *            XML attributes for this object.
     */

    public void runningStart(String element, Attributes attributes) {
        // if not in object (or in search) processing, then we don't care
        if (!inContext || isReadingSearchResults()) {
            return;
        }

        switch (super.service.getOrdinal()) {
        // this is a model creation service.
        case 0:
        case 2:
        case 5:
        case 707:
            try {
                String input = attributes.getValue("input");
                if (input == null || input.trim().length() == 0) {
                    throw new Exception("An input model must be specified");
                }

                String timesliceStr = attributes.getValue("timeslice");
                String formula = attributes.getValue("formula");
                if (formula == null || formula.trim().length() == 0) {
                    throw new Exception("A formula must be specified");
                }
                PersistenceInfo persistenceInfo = new PersistenceInfo();
                persistenceInfo.setTableName(" ");
                persistenceInfo.setContextName(null);
                persistenceInfo.setContextColumnName(null);
                persistenceInfo.setHmdlType(attributes.getValue("persist"));
                persistenceInfo.setIsPersisted(persisted);
                ((SimpleKqiModelContent) construct).storePersistenceInfo(persistenceInfo);
                ((SimpleKqiModelContent) construct).setFormulaName(formula);
                ((SimpleKqiModelContent) construct).setResolvedAliases(null);
                ((SimpleKqiModelContent) construct).setInputs(input);
                if (timesliceStr != null && timesliceStr.trim().length() > 0) {
                    ((SimpleKqiModelContent) construct).setTimeSliceOffSet(new Integer(timesliceStr));
                }
            } catch (Exception exception) {
                super.addServiceError("Object running Instantiation Error", exception);
            }
            return;
        default:
            return;
        }
    }

    /**
     * Start the KQI instantiation payload
     * 
     * @param attributes
     *            XML attributes for this object.
     */

    public void kqiStart(String element, Attributes attributes) {
        // if not in object (or in search) processing, then we don't care
        if (!inContext || isReadingSearchResults()) {
            return;
        }
        switch (super.service.getOrdinal()) {
        case 0:
        case 2:
        case 5:
        case 707:
            // the inputs are a '|' delimited string, with one potentially for each parameter
            try {
                // A fresh parameter list for each KQI element; the parameter elements that follow
                // append to it and kqiEnd joins it.
                kqiParameterList = new ArrayList<String>();

                // if an expression is presented, it becomes the formula name of the model..
                String formula = attributes.getValue("expression");
                // A non-empty "expression" attribute becomes the formula name directly, and
                // parameters then follow the non-expression rules in parameterStart.
                if (formula != null && formula.trim().length() != 0) {
                    ((SimpleKqiModelContent) construct)
                        .setFormulaName(formula);
                } else {
                    // otherwise, we treat this as an expression model
                    ((SimpleKqiModelContent) construct).setFormulaName("Expression");

                    // pull out the formula
                    formula = attributes.getValue("formula");
                    if (formula == null || formula.trim().length() == 0) {
                        throw new Exception(trace.error(328, new Object[] { "formula" }));
                    }

                    // and weight..
                    String weightFormula = attributes
                        .getValue("weightFormula");
                    if (weightFormula == null || weightFormula.trim().length() == 0) {
                        // A missing weight formula defaults to "1".
                        weightFormula = "1";
                    }
                    // stash the formula and weight values.
                    PersistenceInfo info = new PersistenceInfo();
                    // The expression formula and weight are kept in the persistence info's column
                    // name and HMDL type fields; kqiEnd keeps this info and only sets the table
                    // name and persisted flag on it.
                    info.setContextColumnName(formula);
                    info.setHmdlType(weightFormula);
                    ((SimpleKqiModelContent) construct).storePersistenceInfo(info);
                }
                // The normal path returns here; break is only reached after an error has been
                // recorded.
                return;
            } catch (Exception exception) {
                super.addServiceError("Object kqi Instantiation Error", exception);
            }
            break;
        default:
            return;
        }
    }

    /**
     * Finish with the KQI. Tasks are to put the parameters on the object.
     */
    public void kqiEnd() {
        // if not in object (or in search) processing, then we don't care
        if (!inContext || isReadingSearchResults()) {
            return;
        }

        switch (super.service.getOrdinal()) {
        case 0:
        case 2:
        case 5:
        case 707:
            try {
                // pulls out whatever persistence settings are in the object just in case
                // the update did not provide all of the details for the persisted attributes..
                PersistenceInfo persistenceInfo = ((SimpleKqiModelContent) construct)
                    .extractPersistenceInfo();
                if (persistenceInfo == null) {
                    persistenceInfo = new PersistenceInfo();
                    persistenceInfo.setContextName(null);
                    persistenceInfo.setContextColumnName(null);
                }
                persistenceInfo.setTableName(" ");
                persistenceInfo.setIsPersisted(persisted);
                ((SimpleKqiModelContent) construct).storePersistenceInfo(persistenceInfo);

                ((SimpleKqiModelContent) construct).setTimeSliceOffSet(new Integer(0));
                ((SimpleKqiModelContent) construct).setWindowSize(new Integer(0));
                ((SimpleKqiModelContent) construct).setResolvedAliases(null);
                // The parameters are joined with '|' and no trailing delimiter. Entries
                // "a;M1;None" and "b;M2;Sum" give "a;M1;None|b;M2;Sum", and an empty list gives
                // "".
                String inputs = "";
                for (int i = 0; i < kqiParameterList.size(); i++) {
                    String input = kqiParameterList.get(i);
                    inputs = inputs + input;
                    if (i < kqiParameterList.size() - 1) {
                        inputs = inputs + "|";
                    }
                }
                // the inputs are now a '|' delimited string, with one for each parameter
                ((SimpleKqiModelContent) construct).setInputs(inputs);
            } catch (Exception exception) {
                super.addServiceError("Object kqi Instantiation Error", exception);
            }
            break;
        default:
            return;
        }
    }

    /**
     * Intercepts the search parameters and stores them.
     * 
     * @param attributes
     *            XML attributes of the search parameter.
     */
    public void addSearchParameters(SearchService service, Attributes attributes) {
        try {
            searchFactory.addSearchParameters(attributes);
        } catch (Exception exception) {
            super.addServiceError("Search Parameter Error", exception);
        }
    }

    /**
     * Initialises the search query to that specified in the search factory.
     * 
     * @param service
     *            The requested service.
     */
    public void makeSearchForService(SearchService service) {
        switch (service.getSearchType()) {
        // Search types 700 to 703 map to all, by category, by RT and by package; any other type
        // leaves the query unchanged.
        case 700:
            makeSearchForAllSimpleModels();
            break;

        case 701:
            makeSearchForSimpleModelsByCategory();
            break;

        case 702:
            makeSearchForSimpleModelsByRT();
            break;
        case 703:
            makeSearchForSimpleModelsByPackage();
            break;
        default:
            break;
        }
    }

    /**
     * Instantiates and initialises all simple kpis search.
     */
    public void makeSearchForAllSimpleModels() {
        searchQuery = searchFactory.makeSearchForAllSimpleModels();
    }

    /**
     * Instantiates a query search for simple models by RT.
     */
    public void makeSearchForSimpleModelsByRT() {
        try {
            searchQuery = searchFactory.makeSearchForSimpleModelsByRT();
        } catch (Exception exception) {
            super.addServiceError("Search Instantation Error", exception);
            searchQuery = null;
        }
    }

    /**
     * Instantiates a query search for simple KPI’s by category.
     */
    public void makeSearchForSimpleModelsByCategory() {
        try {
            searchQuery = searchFactory.makeSearchForSimpleModelsByCategory();
        } catch (Exception exception) {
            super.addServiceError("Search Instantation Error", exception);
            searchQuery = null;
        }
    }

    /**
     * Instantiates a query search for simple KPI’s by package name.
     */
    public void makeSearchForSimpleModelsByPackage() {
        try {
            searchQuery = searchFactory.makeSearchForSimpleModelsByPackage();
        } catch (Exception exception) {
            super.addServiceError("Search Instantation Error", exception);
            searchQuery = null;
        }
    }

    /**
     * Creates a simple kpi from the values in an ‘CreateSimpleModel’ xml elements attributes
     * 
     * @preconditions None
     * @postconditions A SimpleKqiModelContent object, properly intialised with attributes from attributes. A new
     *                 SimpleKqiModelContent is made and initialised.
     * @param attributes
     *            CreateSimpleModel XML element attributes.
     * @return The newly initialised simple model object.
     */
    protected SimpleKqiModelContent makeCreateObject(Attributes attributes) {
        SimpleKqiModelContent object = (SimpleKqiModelContent) objectFactory.makeEntityValue();

        object.setUserName(super.request.getUserName());

        try {
            super.setCommonCreateAttributes(attributes, object);

            // Every model created through this processor is marked with instantiation method "1".
            object.setInstantiationMethod("1");

            String datasourceType = attributes.getValue("datasourceType");

            String isPersisted = attributes.getValue("isPersisted");
            if (isPersisted != null && isPersisted.trim().length() != 0) {
                // The persisted flag is stored on the processor, not on the object, and stays in
                // effect for later elements and requests until another create sets it.
                persisted = Boolean.valueOf(isPersisted);
            }

            String packageName = attributes.getValue("package");

            // An empty package string is still applied, and only a missing attribute leaves the
            // package unset.
            if (packageName != null) {
                object.setPackageName(packageName);
            }

            String isPromoted = attributes.getValue("isPromoted");
            if (isPromoted != null && isPromoted.trim().length() != 0) {
                object.setPromoted(new Boolean(isPromoted));
            }

            String isKpi = attributes.getValue("isKpi");
            if (isKpi != null && isKpi.trim().length() != 0) {
                object.setKpi(new Boolean(isKpi));
            }

            // The data source type is required for a create but is checked last, after the other
            // attributes have already been applied; the object is returned even when this check
            // fails.
            if (datasourceType == null || datasourceType.trim().length() == 0) {
                throw new Exception("A datasourceType must be specified");
            }

            setDatasourceTypeOnObject(object, datasourceType);
        } catch (Exception exception) {
            super.addServiceError("Simple KQI Model Instantiation Error", exception);
        }

        return object;
    }

    /**
     * Update the model proper.
     * 
     * @param attributes
     *            XML element attributes.
     * @return A newly intilised (from attributes) simple KPI object.
     */
    private SimpleKqiModelContent makeUpdateObject(Attributes attributes) {
        SimpleKqiModelContent object = (SimpleKqiModelContent) objectFactory.makeEntityValue();
        // The object is cleared so only the attributes present in the update element are set on
        // it.
        object.clear();

        object.setUserName(super.request.getUserName());

        try {
            super.setCommonUpdateAttributes(attributes, object);

            object.setInstantiationMethod("1");

            String datasourceType = attributes.getValue("datasourceType");

            // For an update the data source type is optional and is only validated when it is
            // supplied.
            if (datasourceType != null && datasourceType.trim().length() != 0) {
                setDatasourceTypeOnObject(object, datasourceType);
            }

            String packageName = attributes.getValue("package");

            if (packageName != null) {
                object.setPackageName(packageName);
            }

            String isPromoted = attributes.getValue("isPromoted");
            if (isPromoted != null && isPromoted.trim().length() != 0) {
                object.setPromoted(new Boolean(isPromoted));
            }

            String isKpi = attributes.getValue("isKpi");
            if (isKpi != null && isKpi.trim().length() != 0) {
                object.setKpi(new Boolean(isKpi));
            }
        } catch (Exception exception) {
            super.addServiceError("Simple KQI Model Instantiation Error", exception);
        }

        return object;
    }

    /**
     * Set the data source type on the simple model.
     * 
     * @param object
     *            Simple model.
     * @param datasourceType
     *            Data source type.
     * @throws Exception
     */
    protected void setDatasourceTypeOnObject(SimpleKqiModelContent object, String datasourceType)
            throws Exception {
        // The value is a comma-separated list, and every token must exactly match a data source
        // type loaded in the constructor. Tokens are not trimmed, so "A, B" fails on " B".
        StringTokenizer tokens = new StringTokenizer(datasourceType, ",");

        while (tokens.hasMoreTokens()) {
            String ds = tokens.nextToken();
            if (!dataSourceTypes.contains(ds)) {
                throw new Exception("Data source " + ds + " is not provisioned");
            }
        }

        // The original comma-separated string is stored unchanged once every token is valid.
        object.setDataSourceType(datasourceType);
    }

    /**
     * Intercepts the ServiceHandler key callback.
     * 
     * @param attributes
     *            XML attributes of the key element.
     */
    public void keyStart(Attributes attributes) {
        // if the element is outside the scope of a service, then don't try to process it further..
        if (!inContext) {
            return;
        }

        // what kind of type processing will the this demand..
        switch (super.service.getOrdinal()) {
        // this is a model creation service. and we're already in an object state..
        case 0:
            appendKeyToObject(construct, attributes);
            pending.setName(attributes.getValue("name"));
            break;

        // this is a removal service. Additional clumsiness due to generical XMLKey
        // allocation of access attributes..
        case 4:
        case 1:
            // removal via simple identification of the name..
        case 5:
        case 2:
        case 705:
        case 706:
            String modelName = attributes.getValue("name");
            // A missing name is recorded as an error, but the name, possibly null, is still set on
            // the task.
            if (modelName == null || modelName.trim().length() == 0) {
                super.addServiceError("Business Key ", new Exception("No model name specified"));
            }
            pending.setName(modelName);
            break;

        // this is a create or update service.
        case 707:
            appendKeyToObject(construct, attributes);
            pending.setName(attributes.getValue("name"));
            // make sure we don't have an issue with known but unconfigured attributes
            // that would cause exceptions if required.
            super.tagsStart(null, null);
            super.tagsEnd();
            break;
        // of no interest to this service type.
        default:
            return;
        }
    }

}
