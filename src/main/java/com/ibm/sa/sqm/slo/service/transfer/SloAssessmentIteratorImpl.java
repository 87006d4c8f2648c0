package com.ibm.sa.sqm.slo.service.transfer;

import com.ibm.sa.sqm.slo.service.spi.transfer.SloAssessmentIterator;
import com.ibm.sa.sqm.slo.service.util.SloAssessmentValueFactory;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Assessment iterator over the rows of a result set. All rows are read at construction, and the
 * result set and its statement are then closed.
 */
public class SloAssessmentIteratorImpl implements SloAssessmentIterator, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<SloAssessmentValue> values = new ArrayList<SloAssessmentValue>();
	private int next = 0;

	/**
	 * @param rs the open result set; this iterator reads and closes it and its statement
	 * @throws RemoteException when the rows cannot be read
	 */
	public SloAssessmentIteratorImpl(ResultSet rs) throws RemoteException {
		// All rows are read here so the result set can close at once. An SQLException while
		// reading becomes RemoteException, and no iterator is returned.
		try {
			while (rs.next())
				values.add(SloAssessmentValueFactory.getValue(rs));
		} catch (SQLException ex) {
			throw new RemoteException("Cannot read the assessment results", ex);
		} finally {
			try {
				// The statement is fetched before rs.close(), because a closed result set need not
				// return it.
				Statement st = rs.getStatement();
				rs.close();
				if (st != null)
					st.close();
			} catch (SQLException ex) {
				// closing failed: the rows read are kept
			}
		}
	}

	public boolean hasNext() {
		return next < values.size();
	}

	public SloAssessmentValue next() {
		if (!hasNext())
			throw new NoSuchElementException();
		// Past the last value, next throws NoSuchElementException.
		return values.get(next++);
	}
}
