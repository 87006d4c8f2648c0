/*
 * Handles SAX-driven SLO provisioning requests: load() registers the XML element handlers, which
 * call back into the start and end methods here as the request is parsed. For create and
 * create-or-update, objectStart builds a raw SLO from attributes, the rule handlers gather rules
 * into a list and then into that SLO, and objectEnd validates it and sends it to the remote SLO
 * manager. For delete, objectEnd asks the manager to delete by name. Searches record their type,
 * collect parameters in the search factory and run in executeSearch. The pending SLO, rule and
 * rule list are shared across calls for one object and cleared by reset().
 */
package com.ibm.sa.sqm.slo.provision.processor;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.provision.core.ObjectNotFoundException;
import com.caldazo.provision.core.agent.processor.AbstractServiceProcessor;
import com.caldazo.provision.core.agent.processor.XMLSearch;
import com.caldazo.provision.core.agent.service.SearchService;
import com.caldazo.provision.core.agent.spi.service.ProvisioningService;
import com.caldazo.provision.core.spi.Provisionable;
import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.ibm.sa.sqm.slo.provision.processor.service.SloServices;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.SloRule;
import com.ibm.sa.sqm.slo.service.SqmSloException;
import com.ibm.sa.sqm.slo.service.session.SloSessionRemoteManager;
import com.ibm.sa.sqm.slo.service.validation.SLOValidator;
import com.ibm.sa.sqm.slo.service.validation.SloRaw;
import com.ibm.sa.sqm.slo.service.validation.ValidateError;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Entity processor for SLO operations : create, delete, search, etc. <br>
 * <br>
 * 
 */
public class SLOServiceProcessor extends AbstractServiceProcessor {

	
	/**
	 * Remote SLO manager that carries out the create, update, delete and search calls; the
	 * constructor refuses null.
	 */
	private  SloSessionRemoteManager server = null;
	private   CTLogger logger = null;
	/**
	 * Used only to localise the category text attached to validation errors.
	 */
	private CTLogger responseLogger = null;
	
	
	/**
	 * SLO being built for the current object element: a fully filled raw SLO on the create paths,
	 * a name-only one for delete.
	 */
	private Slo construct = null;
	private SloRule sloRule = null;
	/**
	 * Rules gathered between sloRulesStart and sloRulesEnd; null until the first rules element,
	 * and null again after reset().
	 */
	private ArrayList<SloRule> sloRules=null;

	private SLOValidator sloValidator=SLOValidator.getInstance();

	private SLOSearchFactory searchFactory = null;
	//	 the type of search to be performed
	private int activeSearch = -1;



	public SLOServiceProcessor(ProvisioningRequest request, SloSessionRemoteManager server) {
		super(request);
		this.logger = LoggingManager.getLogger(getClass());

		responseLogger = LoggingManager.getLogger(SLOServiceProcessor.class);
		
		this.searchFactory = new SLOSearchFactory();
// The null check runs after the logger exists, because the exception message is produced by the
// logger's error call.
if (server==null)
		{ 
	         throw new IllegalArgumentException(this.logger.error(1));
		 
		}	
		    this.server=server;
	}


	/**
	 * 
	 * Load method.
	 */
	protected void load() {
		// The parent's handlers are loaded first, then the SLO-specific ones, then one search
		// handler per search service.
		super.load();

		super.elements.add(new XMLSlo());
		super.elements.add(new XMLSloRule());
		super.elements.add(new XMLSloRules());
		super.elements.add(new XMLCreateOrUpdateSqmSlo());
		super.elements.add(new XMLDeleteSqmSlo());
		super.elements.add(new XMLSearch(SloServices.SEARCH_FOR_ALL_SQM_SLOs_SERVICE));
		super.elements.add(new XMLSearch(SloServices.SEARCH_FOR_ALL_SQM_SLOs_BY_PACKAGE_SERVICE));
		super.elements.add(new XMLSearch(SloServices.SEARCH_FOR_SQM_SLO_BY_NAME_SERVICE));
		
	}

	/**
	 * Reset method.
	 */
	protected void reset() {
		super.reset();

		// Drops the per-object state so the next object in the request starts without the previous
		// SLO or rules.
		this.construct = null;
		this.sloRule = null;
		this.sloRules = null;

	}

	
	/**
	 * objectStart method.
	 */
	public void objectStart(Attributes attributes) {

		// Marks an object element as open; the rule and key handlers ignore events outside one.
		this.inContext = true;

		// Ordinals 0 and 900 build an SLO from the full attribute set and 1 builds one from the
		// name alone; other services build nothing here.
		switch (super.service.getOrdinal()) {
		case 0: // create
		case 900: // create or update
			this.construct = makeCreateObject(attributes);
			break;
		case 1: // delete
			this.construct = makeDeleteObject(attributes);
			break;		
	
		default:
			break;
		} // switch case
	}


	public void sloRuleStart(Attributes attributes) {

		// Rule elements count only inside an object, not while search results are being read, and
		// only on the create paths.
		if ((this.inContext) && (!super.isReadingSearchResults()))
			switch (super.service.getOrdinal()) 
		{
			case 0: // create
			case 900: // create or update
				this.sloRule = makeSloRule(attributes);

				break;

			default:
				break;
		} // switch case
	}

	
	
	public void sloRuleEnd()  {

		if ((this.inContext) && (!super.isReadingSearchResults()))
			switch (super.service.getOrdinal()) {
			case 0: // create
      		case 900: // create or update
				// Relies on sloRulesStart having created the list; the current rule is cleared so
				// the next rule starts empty.
				this.sloRules.add(this.sloRule);
				this.sloRule = null;
	    		break;
				

			default:
				break;
		} // switch case
	}

	
	
	public void sloRulesStart() {

		if ((this.inContext) && (!super.isReadingSearchResults()))
			switch (super.service.getOrdinal()) {
			case 0: // create
			case 900: // create or update
				// Each rules element gets a new list, so rules from an earlier object are not
				// carried over.
				this.sloRules =new ArrayList<SloRule>();

				
				break;

			default:
				break;
		} // switch case
	}
	
	public void sloRulesEnd() {

		if ((this.inContext) && (!super.isReadingSearchResults()))
			switch (super.service.getOrdinal()) {
			case 0: // create
			case 900: // create or update
				
				// Copies the collected rules into an array and sets it on the SLO; a rules element
				// with no rules yields an empty array.
				SloRule[] arrSloRules=this.sloRules.toArray(new SloRule[] {});
				construct.setRules(arrSloRules);
				
				break;

			default:
				break;
		} // switch case
	}
	/**
	 * objectEnd method.
	 * 
	 * This is called when the end element tag is reached on a new object of
	 * the current type.
	 */
	public void objectEnd() {

		// Only create-or-update (900) and delete (1) act at the end of an object; other ordinals,
		// 0 included, do nothing here.
		switch (super.service.getOrdinal()) {
		case 900: // create or update
			executeCreateOrUpdate();
			
			break;			
		case 1: // delete
			try {
				

				// deleteSlo reports whether the SLO existed. A false result becomes an
				// ObjectNotFoundException, caught just below, so a missing SLO is answered as a
				// failure naming it.
				boolean existed=server.deleteSlo(construct);
				
				if (!existed)
				{
					throw new ObjectNotFoundException(logger.error(18, new Object[] { this.construct.getName() }));
				}
								
				super.generator.writeSuccessResponse(service, construct);
				
				
			} catch (Exception ex) {
				 // Any delete error is logged and answered as a deletion failure for this SLO.
				 this.logger.error(ex);
				 
				 super.generator.writeFailureResponse(super.service, construct, "Object Deletion Error", ex);
			}
			
			break;
		default:
			break;
		} // switch case

	}

	/**
	 * keyStart method.
	 */
	public void keyStart(Attributes attributes) {

		if (!this.inContext)
			return;

		// For create-or-update, the key element sets the SLO's name, replacing a name taken from
		// the object's attributes.
		switch (super.service.getOrdinal()) {
		case 900: // objects to be created/modified
			// add key properties to the construct
			appendKeyToObject(this.construct, attributes);
			break;
		default:
			break;
		}

	}


	public void activateService(final ProvisioningService service, final Attributes attributes) {


		super.activateService(service, attributes);

	}
	
	/**
	 * Creates an entity to be checked which contains a "delete" request.
	 * 
	 * @param attributes
	 * @return a new vitual SLO object to be deleted.
	 */
	private Slo makeDeleteObject(Attributes attributes) {
		// Only the name is read; a missing attribute leaves it null, since Attributes.getValue
		// returns null for absent names.
		SloRaw object = new SloRaw();
		object.setName(attributes.getValue("name"));
		return object;
	}



	/**
	 * Creates an entity to be checked which contains a "create" request.
	 * 
	 * @param attributes
	 * @return a new  raw SLO object to be inserted or modified.
	 */
	private Slo makeCreateObject(Attributes attributes) {

		SloRaw object = new SloRaw();
		
		// The requesting user is recorded as the creator of the raw SLO.
		String username=super.request.getUserName();

		try {
		
			object.setName(attributes.getValue("name"));
			
			object.setModelname(attributes.getValue("kqiModelName"));
			
			object.setRollupLevelUnresolved(attributes.getValue("kqiRollupLevel"));
			
			object.setDimensionUnresolved(attributes.getValue("dimension"));
			
			object.setPackageName(attributes.getValue("package"));
	
			object.setAaUnresolved(attributes.getValue("aggregationAlgorithm"));
			
			object.setPackageName(attributes.getValue("package"));
			
			object.setCreator(username);
	
	
		} catch (final Exception exception) {
			 // Failures are recorded as service errors rather than thrown, so the partly filled
			 // SLO is still returned and executeCreateOrUpdate later stops on hasServiceErrors.
			 super.addServiceError("Object Instantiation Error", exception);
		}

		return object;
	}
	
	

private SloRule makeSloRule(Attributes attributes) {

	SloRule object = new SloRule();
	
		try {
			object.setName(attributes.getValue("name"));
		
			// A missing or non-numeric priority makes parseInt throw. The rule then keeps only its
			// name, the remaining setters are skipped and the error is recorded as a service
			// error.
			object.setPriority(Integer.parseInt(attributes.getValue("priority")));
		
			object.setViolation(attributes.getValue("violationExpression"));
			object.setWarning(attributes.getValue("warningExpression"));
			
			object.setAggregateViolation(attributes.getValue("aggregateViolationExpression"));
			object.setAggregateWarning(attributes.getValue("aggregateWarningExpression"));
			
			object.setTag(attributes.getValue("tags"));
		} catch (final Exception exception) {
			 super.addServiceError("Object Instantiation Error", exception);
		}


	return object;
}
	
	
	/**
	 * Sets the key name on the construct object.
	 * 
	 * @param object
	 * @param attributes
	 */
	protected void appendKeyToObject(Slo object, Attributes attributes) {
		try {
			
			object.setName(attributes.getValue("name"));
		} catch (final Exception exception) {
			 super.addServiceError("Object Key Error", exception);
		}
	}

	public void executeCreateOrUpdate() 
	{
		try {
			// The cast holds for SLOs built by makeCreateObject; the validator writes the checked
			// values into the new sloValidated.
			SloRaw sloToValidate=(SloRaw)construct;
			Slo sloValidated=new Slo();
			List<ValidateError> res=sloValidator.validateSLOForCreateUpdate(sloToValidate,0, sloValidated);
			// Fatal validation errors become service errors. Together with errors recorded while
			// reading attributes, any of them ends the request here: errors are written against
			// the raw SLO and the server is not called.
			writeValidatorError(res);

			if (super.hasServiceErrors()) {
				writeServiceErrors(construct);
				return;           
			}
			
			String userName = super.request.getUserName();
		
			// The creator is set on the validated SLO, which is the object sent to the server.
			sloValidated.setCreator(userName);
		
			
			Slo created = this.server.createOrUpdateSqmSlo(sloValidated);
			
			// The success reply carries the SLO returned by the server, not the one submitted.
			super.generator.writeSuccessResponse(super.service, created);
		
			
			
		} catch (final Exception e) {
			 // Any exception, including a failed cast or a server error, becomes a failure
			 // response that carries the raw SLO.
			 super.generator.writeFailureResponse(super.service, construct, "Object Creation Error", e);
		}
	}
	


	
	/**
	 * Allows the processor to prepare for collecting search parameters.
	 * 
	 * @param service
	 */
	public void makeSearchForService(final SearchService service) {

		// The search type chosen here selects the branch in executeSearch; -1 means no search is
		// pending.
		this.activeSearch = service.getSearchType();

	
	}

	/**
	 * Adds this parameter to the search factory.
	 * 
	 * @param service
	 * @param attributes
	 */
	public void addSearchParameters(final SearchService service, final Attributes attributes) {

		try {

			// Parameters accumulate in the factory until executeSearch clears it.
			this.searchFactory.addSearchParameters(attributes);
		} catch (final Exception exception) {
			this.logger.error(exception);
			// A bad parameter is logged and kept as a service error, so executeSearch writes
			// errors instead of searching.
			super.addServiceError(this.logger.error(20, new Object[] { exception }), exception);
		}
	}




	/**
	 * Executes a search operation and streams the response. Search operations
	 * require the SearchFactory.
	 */
	public void executeSearch() {

		if (this.logger.isDebug1On())
			this.logger.debug1("SLOServiceProcessor:execute search");

		// check for any service errors
		try {
			// Pending errors end the search early; the finally block still resets the search type
			// and parameters.
			if (super.hasServiceErrors()) {
				writeServiceErrors();
				return;
			}

			Slo[] slos = null;
			
			Slo slo = null;

			switch (this.activeSearch) {
		
			case 902: // search for all SLOs
				// The all-SLOs search reuses the by-package call with a null package.
				slos = server.getSLOByPackage(null);
				if (slos != null) {
					if (this.logger.isDebug4On())
						this.logger.debug4("Search for all: returning:" + slos.length);
				} else {
					if (this.logger.isDebug4On())
						this.logger.debug4("Search for all: returning null");
				}
				break;
				
			case 903: // search for all SLOs by package
				String packageName = (String) this.searchFactory.getSearchParameter("package");
				slos = server.getSLOByPackage(packageName);
				if (slos != null) {
					if (this.logger.isDebug4On())
						this.logger.debug4("Search by package: returning " + slos.length);
				} else {
					if (this.logger.isDebug4On())
						this.logger.debug4("Search by package: returning null");
				}
				break;

			case 904: // search for an SLO by name
				String sloName = (String) this.searchFactory.getSearchParameter("name");				 
				slo = server.getSloByName(sloName);
				if (slo != null) {
					// A single match is wrapped in a one-element array so that every search type
					// shares the same output path.
					slos=new Slo[] {slo};
					if (this.logger.isDebug4On())
						this.logger.debug4("Search by name: returning:" + slos.length);
				} else {
					if (this.logger.isDebug4On())
						this.logger.debug4("Search by name: returning null");
				}
				break;
				
				
				// An unrecognised search type leaves slos null, which produces an empty success
				// response.
				default:
					break;
				}

			
			// write open Search Response
			super.generator.openSearchSuccess(super.service, searchId);
			
			// A null result and an empty result both produce an open and close pair with no
			// entries.
			if ((slos != null) && (slos.length > 0))
				super.generator.appendSearchResults(slos);

			super.generator.closeSearchSuccess(super.service);

		} catch (final Exception exception) {
			this.logger.error(exception);
			// The failure reply carries the search id and a message built from the exception;
			// terminateOnPolicy then applies the parent's termination policy.
			super.generator.writeSearchFailure(super.service, searchId,this.logger.error(12, new Object[] { exception }), exception);
			super.terminateOnPolicy();
		} finally {
			// Resetting keeps a later search from reusing this search type or its parameters.
			this.activeSearch = -1;
			this.searchFactory.clear();
		}
	
	}
	/**
	 * Errors are cleared once written so they are not reported again with the next object; the
	 * termination policy is applied afterwards.
	 */
	protected void writeServiceErrors() {
		super.writeServiceErrors();
		super.clearServiceErrors();
		super.terminateOnPolicy();
	}

	/**
	 * Same sequence as the method above, except that the errors are written against the given
	 * object.
	 */
	protected void writeServiceErrors(Provisionable object) {
		super.writeServiceErrors(object);
		super.clearServiceErrors();
		super.terminateOnPolicy();
	}

	  /**
	   * Turns validator results into log entries and, for fatal ones, into service errors.
	   */
	  private void writeValidatorError(List<ValidateError>res)
		{
				for (ValidateError error :res)
				{
					int errorCode=error.getErrorCode();
					
					Object[] array=null;
					
					// When a CSV prefix is present it goes before the arguments: prefix P with
					// arguments {x, y} gives {P, x, y}.
					if (error.getCsvPrefixString()!=null) {
						Object[] errorArray=error.getArguments();
						
						int arraySize=errorArray.length+1;
						array=new Object[arraySize];
						array[0]=error.getCsvPrefixString();
						
						for (int i=0;i<errorArray.length;i++) array[i+1]=errorArray[i];
						
					}else
						array=error.getArguments();
						
					
				 // Category text taken from the response logger's message code 500 and attached to
				 // each fatal error.
				 String errCategory=this.responseLogger.localise(500, null);
					
				 SqmSloException sqmSloException=new SqmSloException(errorCode,this.getClass().getName(),array);
					
					// type 0: warning, type 1: fatal
					if (error.getType()==0) this.logger.warn(errorCode, array);
					// Type 0 is only logged as a warning. Type 1 is logged and recorded as a
					// service error, which blocks the create or update. Other types are ignored.
					if (error.getType()==1) {
						logger.error(errorCode, array);
						super.addServiceError(errCategory, sqmSloException);
					}
				}
				
			
		}


}
