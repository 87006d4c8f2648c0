package com.ibm.sa.sqm.slo.service.spi.session;

import com.caldazo.om.exceptions.LocalizableOMException;
import com.caldazo.om.sessions.SessionRemote;
import com.caldazo.provision.core.agent.spi.session.ProvisioningAgentRemote;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.spi.transfer.SloAssessmentIterator;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

/**
 * Remote counterpart of SloSessionManagement; every method also declares RemoteException, and only
 * this view offers createOrUpdateSqmSlo.
 */
public interface SloSessionRemoteManagement extends SessionRemote, ProvisioningAgentRemote {

	/**
	 * Does not really do anything. Used to ensure the System Manager can talk to the server.
	 * 
	 * @throws RemoteException
	 */
	public void ping() throws RemoteException;

	/**
	 * Retrieves all SLOs based on a filter.
	 * 
	 * @param dataSourceType
	 * @return the SLOs found.
	 */
	public Slo[] getSLO(String dataSourceType) throws RemoteException, LocalizableOMException;

	/**
	 * Retrieves an SLO identified by name
	 * 
	 * @param sloName the name of the SLO
	 * @return the slo
	 * @throws RemoteException
	 * @throws LocalizableOMException
	 */
	public Slo getSloByName(String sloName) throws RemoteException, LocalizableOMException;

	/**
	 * Creates or Updates an SLO.
	 * 
	 * @param slo, the slo with corresponding rules.
	 * @return the slo generated
	 * @throws RemoteException
	 * @throws LocalizableOMException
	 */
	public Slo createOrUpdateSqmSlo(Slo slo) throws RemoteException, LocalizableOMException;

	/**
	 * Returns an iterator for all assessment results stored for a specific SLO within a starttime and endtime interval
	 * 
	 * @param name
	 * @param startTime
	 * @param endTime
	 * @param resourceName
	 * @return the Iterator of SloAssessmentValue
	 * @throws RemoteException
	 * @throws LocalizableOMException
	 */
	public SloAssessmentIterator getAssessmentResults(String name, Date startTime, Date endTime, String resourceName)
			throws RemoteException, LocalizableOMException;

	/**
	 * Returns an iterator for the latest assessment result per SLO
	 * 
	 * @param name
	 * @param resourceName
	 * @return the Iterator of SloAssessmentValue
	 * @throws RemoteException
	 * @throws LocalizableOMException
	 */
	public SloAssessmentIterator getLatestAssessmentResults(String name, String resourceName)
				throws RemoteException, LocalizableOMException;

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
			throws RemoteException, LocalizableOMException;

	/**
	 * Retrieve the names of all resources that have been evaluated for a specific SLO, in the last assessment
	 * interval.
	 * 
	 * @param name, the SLO name
	 * @return the list of evaluated resources
	 */
	public List<String> getLatestEvaluatedResourceNames(String name)
			throws RemoteException, LocalizableOMException;

}
