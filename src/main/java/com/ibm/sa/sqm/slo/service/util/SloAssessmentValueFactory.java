package com.ibm.sa.sqm.slo.service.util;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.ibm.sa.sqm.slo.service.transfer.SloAssessmentValue;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds SloAssessmentValue objects from the current row of a result set; the class is static-only
 * and cannot be instantiated.
 */
public class SloAssessmentValueFactory {
	private static final CTLogger logger = LoggingManager.getLogger(SloAssessmentValueFactory.class);
	
	private SloAssessmentValueFactory() {
	};
	
	/**
	 * The caller must already have moved the cursor to a row. An SQLException is logged and
	 * thrown on, so no half-filled value is returned.
	 */
	public static final SloAssessmentValue getValue(ResultSet row) throws SQLException {
		SloAssessmentValue value = new SloAssessmentValue();
		try {
			value.setStartInterval(row.getTimestamp("STARTINTERVAL"));
			value.setEndInterval(row.getTimestamp("ENDINTERVAL"));
			// getDouble returns 0 for SQL NULL, so a missing KQI value arrives as 0.0 rather than
			// NaN. The same applies to WEIGHT.
			value.setKqiValue(new Double(row.getDouble("KQIVALUE")));
			value.setOldState(new Integer(row.getInt("OLDSTATE")));
			value.setNewState(new Integer(row.getInt("NEWSTATE")));
			value.setWeightValue(new Double(row.getDouble("WEIGHT")));
		} catch (SQLException e) {
			logger.error(e);
			throw e;
		}
		return value;
	}
}
