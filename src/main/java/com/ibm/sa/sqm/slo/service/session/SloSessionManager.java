/*
 * Client-side SLO session that hands every call to a SloSessionRemoteManagement supplied at
 * construction and only translates remote failures. The SLO query methods log a RemoteException
 * and rethrow it as a LocalizableOMException with message code 111, so callers see only the OM
 * exception type. Provisioning calls wrap the RemoteException in a ProvisionException without
 * logging it, and ping lets it through unchanged. The class keeps no state besides the remote
 * reference, so every call goes to the remote end.
 */
package com.ibm.sa.sqm.slo.service.session;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.exceptions.LocalizableOMException;
import com.caldazo.om.support.sessions.GenericSession;
import com.caldazo.provision.core.ProvisionException;
import com.caldazo.provision.core.agent.spi.service.ProvisioningStatus;
import com.caldazo.provision.core.spi.ProvisioningRequest;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.spi.session.SloSessionManagement;
import com.ibm.sa.sqm.slo.service.spi.session.SloSessionRemoteManagement;
import com.ibm.sa.sqm.slo.service.spi.transfer.SloAssessmentIterator;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

public class SloSessionManager extends GenericSession implements
		SloSessionManagement {
	static final long serialVersionUID = -963945755535863225L;

	private static CTLogger trace = LoggingManager
			.getLogger(SloSessionManager.class);

	@Override
	protected CTLogger getTraceAccess() {
		return trace;
	}

	/**
	 * The session and entity type constants are passed to GenericSession, so this proxy registers
	 * under the same types as SloSessionRemoteManager.
	 */
	public SloSessionManager(SloSessionRemoteManagement remote) {
		super(SESSION_TYPE, ENTITY_TYPE);
		this.remote = remote;

	}

	/**
	 * Set once in the constructor, after the superclass constructor has run; every method below
	 * dereferences it without a null check.
	 */
	private final SloSessionRemoteManagement remote;

	/**
	 * The six query methods below share one pattern: a direct call to the remote method with the
	 * same arguments, and on RemoteException a logged error followed by a LocalizableOMException
	 * with code 111, no message arguments, and the remote failure as cause.
	 */
	@Override
	public Slo getSloByName(String name) throws LocalizableOMException {
		try {
			return remote.getSloByName(name);
		} catch (RemoteException ex) {
			trace.error(ex);
			throw new LocalizableOMException(111, this.getClass()
					.getName(), new Object[0], ex);
		}
	}

	@Override
	public Slo[] getSLO(String dataSourceType) throws LocalizableOMException {
		try {
			return remote.getSLO(dataSourceType);
		} catch (RemoteException ex) {
			trace.error(ex);
			throw new LocalizableOMException(111, this.getClass()
					.getName(), new Object[0], ex);
		}
	}

	@Override
	public SloAssessmentIterator getAssessmentResults(String sloName,
			Date start, Date end,String resourceName) throws LocalizableOMException {
		try {
			return remote.getAssessmentResults(sloName, start, end,resourceName);
		} catch (RemoteException ex) {
			trace.error(ex);
			throw new LocalizableOMException(111, this.getClass()
					.getName(), new Object[0], ex);
		}
	}

	@Override
	public SloAssessmentIterator getLatestAssessmentResults(String sloName,String resourceName)
			throws LocalizableOMException {
		try {
			return remote.getLatestAssessmentResults(sloName,resourceName);
		} catch (RemoteException ex) {
			trace.error(ex);
			throw new LocalizableOMException(111, this.getClass()
					.getName(), new Object[0], ex);
		}
	}

	@Override
	public List<String> getEvaluatedResourceNames(String sloName, Date start,
			Date end) throws LocalizableOMException {
		try {
			return remote.getEvaluatedResourceNames(sloName, start, end);
		} catch (RemoteException ex) {
			trace.error(ex);
			throw new LocalizableOMException(111, this.getClass()
					.getName(), new Object[0], ex);
		}
	}

	@Override
	public List<String> getLatestEvaluatedResourceNames(String sloName)
			throws LocalizableOMException {
		try {
			return remote.getLatestEvaluatedResourceNames(sloName);
		} catch (RemoteException ex) {
			trace.error(ex);
			throw new LocalizableOMException(111, this.getClass()
					.getName(), new Object[0], ex);
		}
	}

	/**
	 * Used as a liveness check: returns normally if the remote end answers, otherwise the
	 * RemoteException reaches the caller.
	 */
	@Override
	public void ping() throws RemoteException {
		remote.ping();
	}
	
	/**
	 * Passes a null SecurityContext because this client has none to forward.
	 */
	public String[] getProvisioningAgents() throws ProvisionException {
		try {
			return remote.getProvisioningAgents(null);
		} catch (RemoteException exception) {
			throw new ProvisionException(exception);
		}
	}

	/**
	 * Also sends a null SecurityContext, and wraps any RemoteException in a ProvisionException.
	 */
	@Override
	public ProvisioningStatus provision(ProvisioningRequest request)
			throws ProvisionException {
		try {
			return remote.provision(request, null);
		} catch (RemoteException exception) {
			throw new ProvisionException(exception);
		}
	}
}
