/*
 * Server-side SLO session that reads and writes SLO definitions and assessment results through
 * SloApi and announces SLO changes with SLOChangeSender. The constructor gets the PersistentServer
 * for this server's DN from the KQI persistence manager; each data method then borrows a
 * PersistentPeer, wraps its Connection in a new SloApi, and releases the peer in a finally block.
 * A LocalizableOMException raised inside is logged and rethrown as is, while any other exception
 * is logged and wrapped with a method-specific message code. Write methods commit on the peer's
 * connection before sending change events, so listeners are only told about changes already
 * stored. KQI models looked up through kqiServer supply the data source type carried by those
 * events.
 */
package com.ibm.sa.sqm.slo.service.session;

import com.caldazo.jaas.spi.SecurityContext;
import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.exceptions.LocalizableOMException;
import com.caldazo.om.sessions.Session;
import com.caldazo.om.support.events.CreateEventFilterImpl;
import com.caldazo.om.support.events.DeleteEventFilterImpl;
import com.caldazo.om.support.events.UpdateEventFilterImpl;
import com.caldazo.om.support.sessions.GenericSessionServer;
import com.caldazo.persist.peer.PersistentPeer;
import com.caldazo.persist.server.PersistentServer;
import com.caldazo.provision.core.agent.spi.service.ProvisioningStatus;
import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.caldazo.service.ServerDN;
import com.caldazo.sm.kqims.om.kqi.pdm.KQIPersistenceManager;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.SimpleKqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.ibm.sa.sqm.slo.provision.processor.SLOServiceProcessor;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.persist.SloApi;
import com.ibm.sa.sqm.slo.service.spi.event.SLOChangeEvent;
import com.ibm.sa.sqm.slo.service.spi.event.SLOChangeSender;
import com.ibm.sa.sqm.slo.service.spi.session.SloSessionManagement;
import com.ibm.sa.sqm.slo.service.spi.session.SloSessionRemoteManagement;
import com.ibm.sa.sqm.slo.service.spi.transfer.SloAssessmentIterator;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

public class SloSessionRemoteManager extends GenericSessionServer implements
		SloSessionRemoteManagement {
	static final long serialVersionUID = -963945755535863225L;
	private static CTLogger trace = LoggingManager
			.getLogger(SloSessionRemoteManager.class);

	@Override
	protected CTLogger getTraceAccess() {
		return trace;
	}

	/**
	 * Builds the client-side SloSessionManager that forwards its calls to this server object.
	 */
	public Session makeProxy() {
		return new SloSessionManager(this);
	}

	/**
	 * Setup has two stages; a failure in either is reported as code 600, but only the
	 * change-sender failure logs the exception itself.
	 */
	public SloSessionRemoteManager(
			KqiModelMultiManagementSessionServant kqiServer)
			throws RemoteException, LocalizableOMException {
		super(SloSessionManagement.SESSION_TYPE, SloSessionManagement.ENTITY_TYPE);
		this.kqiServer = kqiServer;
		try {
			// Every data method takes its peers from this server, so a failure here stops the
			// session from being created at all.
			server = (PersistentServer) KQIPersistenceManager
					.getPersistenceManager(ServerDN.getServerDN())
					.getPersistenceSession().getServer();
			// The proxy it returns is discarded here; a failure while building it still aborts the
			// constructor through the catch below.
			makeProxy();
		} catch (Exception ex) {
			trace.fatal(111);
			throw new LocalizableOMException(600,
					this.getClass().getName(), new Object[0], ex);
		}
		// Runs only after the persistence server is resolved, because the first block throws on
		// failure.
		try {
			sloChangeSender = SLOChangeSender.initInstance();
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(600,
					this.getClass().getName(), new Object[0], ex);
		}
	}

	/**
	 * Set only in the constructor; shared by all methods as the source of pooled connections.
	 */
	private PersistentServer server;
	private final SLOChangeSender sloChangeSender;
	private final KqiModelMultiManagementSessionServant kqiServer;

	/**
	 * Returns what SloApi reports for the name, resolved with kqiServer; other failures are
	 * wrapped as code 601 with the name as message argument.
	 */
	public Slo getSloByName(String name) throws LocalizableOMException {
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			return api.getSloByName(name, kqiServer);
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(601,
					this.getClass().getName(), new Object[] { name }, ex);
		} finally {
			// The peer stays null if getPersistentPeer itself threw, so release runs only for a
			// peer that was actually obtained.
			if (peer != null) {
				peer.release();
			}
		}
	}

	/**
	 * Unlike the name lookup, SloApi gets no kqiServer here.
	 */
	public Slo[] getSLO(String dataSourceType) throws LocalizableOMException {
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			return api.getSlo(dataSourceType);
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			// A null data source type is shown as "combiner" in the error message arguments; the
			// value passed to SloApi stays null.
			throw new LocalizableOMException(602,
					this.getClass().getName(),
					new Object[] { dataSourceType == null ? "combiner"
							: dataSourceType }, ex);
		} finally {
			if (peer != null) {
				peer.release();
			}
		}

	}

	/**
	 * Failures other than LocalizableOMException map to the generic code 111 without the package
	 * name.
	 */
	public Slo[] getSLOByPackage(String packageName)
			throws LocalizableOMException {
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			return api.getSloByPackage(packageName, kqiServer);
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(111,
					this.getClass().getName(), new Object[0], ex);
		} finally {
			if (peer != null) {
				peer.release();
			}
		}

	}
	
	/**
	 * Returns a single fixed agent name for any context, including null.
	 */
	public String[] getProvisioningAgents(SecurityContext context) {
		return new String[] {
				"sqmSloAgent"
		};
	}
	
	/**
	 * Each request gets a new SLOServiceProcessor bound to this manager, so no processing state
	 * carries over between requests.
	 */
	public ProvisioningStatus provision(ProvisioningRequest request, SecurityContext context) {
		return new SLOServiceProcessor(request, this).process();
	}

	/**
	 * Intentionally empty: returning normally is the liveness answer.
	 */
	@Override
	public void ping() {
	}

	/**
	 * Returns false without deleting when no SLO has the given name; otherwise returns SloApi's
	 * delete result.
	 */
	public boolean deleteSlo(Slo slo) throws LocalizableOMException {
		String name = slo.getName();
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			Slo current = api.getSloByName(name, kqiServer);
			// Rolls back so the read-only lookup leaves no open transaction on the connection
			// before it goes back to the pool.
			if (current == null) {
				c.rollback();
				return false;
			}
			// The stored SLO is read before deletion so the event can carry the full definition,
			// not just the caller's copy.
			boolean rc = api.deleteSlo(name);
			c.commit();
			SLOChangeEvent event = new SLOChangeEvent();
			event.setEventType(new DeleteEventFilterImpl());
			event.setSlo(current);
			// No event is sent when the SLO's model is not found; the data source type is set only
			// for simple KQI models.
			KqiModelValue kqiModel = (KqiModelValue) kqiServer
					.findKqiModel(current.getModelname());
			if (null != kqiModel) {
				if (kqiModel instanceof SimpleKqiModelValue)
					event.setDataSourceType(((SimpleKqiModelValue) kqiModel)
							.getDataSourceType());
				sloChangeSender.send(event);
			}
			// Logged after any commit, whether or not an event was sent.
			trace.trace(604, new Object[] { name });
			return rc;
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(603,
					this.getClass().getName(), new Object[] { name }, ex);
		} finally {
			if (peer != null) {
				peer.release();
			}
		}
	}

	/**
	 * Chooses among three paths from the stored SLO with the same name: create, no-op, or replace.
	 */
	public Slo createOrUpdateSqmSlo(Slo slo) throws LocalizableOMException {
		String name = slo.getName();
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			Slo existing = api.getSloByName(name, kqiServer);
			// New SLO: create, commit, then send a create event, but only if its KQI model is
			// found.
			if (existing == null) {
				Slo updated = api.createSlo(this, slo);
				c.commit();
				SLOChangeEvent event = new SLOChangeEvent();
				event.setEventType(new CreateEventFilterImpl());
				event.setSlo(slo);
				KqiModelValue kqiModel = (KqiModelValue) kqiServer
						.findKqiModel(slo.getModelname());
				if (null != kqiModel) {
					if (kqiModel instanceof SimpleKqiModelValue)
						event.setDataSourceType(((SimpleKqiModelValue) kqiModel)
								.getDataSourceType());
					sloChangeSender.send(event);
				}
				trace.trace(606, new Object[] { name });
				return updated;
			} else if (slo.isSame(existing)) {
				return slo;
			} else {
				// Replacement deletes and then recreates on the same connection with no commit in
				// between, so both steps are committed together at the commit below.
				api.deleteSlo(slo.getName());
				boolean sendCreate = false;
				SLOChangeEvent event = null;
				// A changed model is announced as a delete of the old SLO followed by a create,
				// both sent once the replacement is committed
				if (!slo.getModelname().equals(existing.getModelname())) {
					sendCreate = true;
					event = new SLOChangeEvent();
					event.setEventType(new DeleteEventFilterImpl());
					event.setSlo(existing);
					// The delete event describes the stored SLO and its old model, so listeners
					// can drop the old model binding.
					KqiModelValue kqiModel = (KqiModelValue) kqiServer
							.findKqiModel(existing.getModelname());
					if (kqiModel instanceof SimpleKqiModelValue)
						event.setDataSourceType(((SimpleKqiModelValue) kqiModel)
								.getDataSourceType());
				}
				// Returns the value from createSlo, while the events below carry the caller's slo
				// object.
				Slo updated = api.createSlo(this, slo);
				c.commit();
				// The delete event goes out only after the commit, and before the create event, so
				// listeners see the old SLO removed first.
				if (sendCreate)
					sloChangeSender.send(event);
				// With the model unchanged this single event is an update; with the model changed
				// it is the create that follows the delete.
				event = new SLOChangeEvent();
				event.setEventType((sendCreate) ? new CreateEventFilterImpl()
						: new UpdateEventFilterImpl());
				event.setSlo(slo);
				// Unlike the create path, this event is sent even if the model is not found; the
				// data source type is then left unset.
				KqiModelValue kqiModel = (KqiModelValue) kqiServer
						.findKqiModel(slo.getModelname());
				if (kqiModel instanceof SimpleKqiModelValue)
					event.setDataSourceType(((SimpleKqiModelValue) kqiModel)
							.getDataSourceType());
				sloChangeSender.send(event);
				trace.trace(607, new Object[] { name });
				return updated;
			}
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(605,
					this.getClass().getName(), new Object[] {}, ex);
		} finally {
			if (peer != null)
				peer.release();
		}
	}

	/**
	 * Code 700 is shared by all four assessment queries, with the SLO name as message argument.
	 */
	public SloAssessmentIterator getAssessmentResults(String sloName,
			Date start, Date end,String resourceName) throws LocalizableOMException {
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			return api.getAssessmentResults(sloName, start, end,resourceName);
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(700,
					this.getClass().getName(), new Object[] { sloName }, ex);
		} finally {
			if (peer != null) {
				peer.release();
			}
		}
	}

	/**
	 * The peer is released when this method returns, after SloApi has built the iterator.
	 */
	public SloAssessmentIterator getLatestAssessmentResults(String sloName,String resourceName)
			throws RemoteException, LocalizableOMException {
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			return api.getLatestAssessmentResults(sloName,resourceName);
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(700,
					this.getClass().getName(), new Object[] { sloName }, ex);
		} finally {
			if (peer != null) {
				peer.release();
			}
		}
	}

	/**
	 * Resource names for the SLO within the start and end dates, as returned by SloApi.
	 */
	public List<String> getEvaluatedResourceNames(String sloName, Date start,
			Date end) throws RemoteException, LocalizableOMException {
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			return api.getEvaluatedResourceNames(sloName, start, end);
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(700,
					this.getClass().getName(), new Object[] { sloName }, ex);
		} finally {
			if (peer != null) {
				peer.release();
			}
		}
	}

	/**
	 * Same as the dated query, but SloApi picks the latest results instead of a date range.
	 */
	public List<String> getLatestEvaluatedResourceNames(String sloName)
			throws RemoteException, LocalizableOMException {
		PersistentPeer peer = null;
		try {
			peer = server.getPersistentPeer();
			Connection c = peer.getConnection();
			SloApi api = new SloApi(c);
			return api.getLatestEvaluatedResourceNames(sloName);
		} catch (LocalizableOMException ex) {
			trace.error(ex);
			throw ex;
		} catch (Exception ex) {
			trace.error(ex);
			throw new LocalizableOMException(700,
					this.getClass().getName(), new Object[] { sloName }, ex);
		} finally {
			if (peer != null) {
				peer.release();
			}
		}
	}

}
