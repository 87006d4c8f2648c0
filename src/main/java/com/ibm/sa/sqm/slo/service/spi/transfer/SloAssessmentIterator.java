package com.ibm.sa.sqm.slo.service.spi.transfer;

import com.ibm.sa.sqm.slo.service.transfer.SloAssessmentValue;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The iterator of SloAssessmentValue returned by the assessment queries.
 */
public interface SloAssessmentIterator extends Remote {

	/** @return true while another assessment value remains */
	public boolean hasNext() throws RemoteException;

	/** @return the next assessment value */
	public SloAssessmentValue next() throws RemoteException;
}
