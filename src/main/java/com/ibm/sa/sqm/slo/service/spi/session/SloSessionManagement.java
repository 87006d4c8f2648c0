package com.ibm.sa.sqm.slo.service.spi.session;

import com.caldazo.om.exceptions.LocalizableOMException;
import com.caldazo.om.sessions.Session;
import com.caldazo.provision.core.agent.spi.session.ProvisioningAgentLocal;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.spi.transfer.SloAssessmentIterator;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

/**
 * Local session view of the SLO service; it extends both the generic session contract and the
 * local provisioning agent contract, so implementations must satisfy both.
 */
public interface SloSessionManagement extends Session, ProvisioningAgentLocal {
	/**
	 * Session type string under which this session is registered; it differs from ENTITY_TYPE, so
	 * callers must not use one for the other.
	 */
	public final static String SESSION_TYPE = "LookupSession";
	/**
	 * Entity type name for SLOs; it matches no element name written by SloRaw.appendXML, which
	 * uses "sqmSlo".
	 */
	public final static String ENTITY_TYPE = "sqmslo";

	/**
	 * Does not really do anything. Used to ensure the System Manager can talk to the server.
	 * 
	 * @throws RemoteException
	 */
	public void ping() throws RemoteException;

	/**
	 * Retrieve an SLO based on the name.
	 * 
	 * @param name
	 * @return the SLO value, or null if it does not exist.
	 */
	public Slo getSloByName(String name) throws LocalizableOMException;

	/**
	 * Retrieve an SLO based on a wildcard. A * is interpreted as a wildcard.
	 * 
	 * @param dataSourceType
	 * @return the array of SLOs found, or null if it does not exist.
	 */
	public Slo[] getSLO(String dataSourceType) throws LocalizableOMException;

	/**
	 * Returns an iterator for all assessment results stored for a specific SLO within a starttime and endtime interval
	 * 
	 * @param name
	 * @param startTime
	 * @param endTime
	 * @param resourceName
	 * @return the Iterator of SloAssessmentValue
	 */
	public SloAssessmentIterator getAssessmentResults(String name, Date startTime, Date endTime,
			String resourceName) throws LocalizableOMException;

	/**
	 * Returns an iterator for the latest assessment result per SLO
	 * 
	 * @param name
	 * @param resourceName
	 * @return the Iterator of SloAssessmentValue
	 */
	public SloAssessmentIterator getLatestAssessmentResults(String name, String resourceName) throws LocalizableOMException;

	/**
	 * Retrieve the names of all resources that have been evaluated for a specific SLO, within a starttime and endtime
	 * interval.
	 * 
	 * @param name, the SLO name
	 * @param startTime, the start time
	 * @param endTime, the end time
	 * @return the list of evaluated resources
	 */
	public List<String> getEvaluatedResourceNames(String name, Date startTime, Date endTime)
			throws LocalizableOMException;

	/**
	 * Retrieve the names of all resources that have been evaluated for a specific SLO, in the last assessment
	 * interval.
	 * 
	 * @param name, the SLO name
	 * @return the list of evaluated resources
	 */
	public List<String> getLatestEvaluatedResourceNames(String name) throws LocalizableOMException;
}
