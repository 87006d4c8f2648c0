package com.ibm.sa.sqm.slo.service.transfer;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.util.AbstractExternalizable;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * Assessment result for one interval. The field order in writeExternal must match readExternal
 * exactly, because the stream carries no field names.
 */
public class SloAssessmentValue extends AbstractExternalizable  {
		
	private static CTLogger logger = LoggingManager.getLogger(SloAssessmentValue.class);
	
	private Date startInterval;
	
	private Date endInterval;
	
	/**
	 * NaN rather than null is the default, so writeExternal can unbox the value without a null
	 * check when no value was set.
	 */
	private Double kqiValue = Double.NaN;
	
	private Double weightValue = Double.NaN;
	
	private int oldState;
	
	private int newState;

	/**
	 * @return the startInterval
	 */
	public Date getStartInterval() {
		return startInterval;
	}

	/**
	 * @param startInterval the startInterval to set
	 */
	public void setStartInterval(Date startInterval) {
		this.startInterval = startInterval;
	}

	/**
	 * @return the endInterval
	 */
	public Date getEndInterval() {
		return endInterval;
	}

	/**
	 * @param endInterval the endInterval to set
	 */
	public void setEndInterval(Date endInterval) {
		this.endInterval = endInterval;
	}

	/**
	 * @return the kqiValue
	 */
	public Double getKqiValue() {
		return kqiValue;
	}

	/**
	 * @param kqiValue the kqiValue to set
	 */
	public void setKqiValue(Double kqiValue) {
		this.kqiValue = kqiValue;
	}

	/**
	 * @return the weightValue
	 */
	public Double getWeightValue() {
		return weightValue;
	}

	/**
	 * @param weightValue the weightValue to set
	 */
	public void setWeightValue(Double weightValue) {
		this.weightValue = weightValue;
	}

	/**
	 * @return the oldState
	 */
	public int getOldState() {
		return oldState;
	}

	/**
	 * @param oldState the oldState to set
	 */
	public void setOldState(int oldState) {
		this.oldState = oldState;
	}

	/**
	 * @return the newState
	 */
	public int getNewState() {
		return newState;
	}

	/**
	 * @param newState the newState to set
	 */
	public void setNewState(int newState) {
		this.newState = newState;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Read order mirrors writeExternal: two longs, two doubles, then two ints. Changing either
		// side alone corrupts every value after the change.
		startInterval = new Date(in.readLong());
		endInterval = new Date(in.readLong());
		kqiValue = new Double(in.readDouble());
		weightValue = new Double(in.readDouble());
		// The Integer is unboxed straight back into the int field, so the result is the plain int
		// that was read.
		oldState = new Integer(in.readInt());
		newState = new Integer(in.readInt());
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Both dates must be set before writing, because calling getTime on a null Date throws
		// NullPointerException.
		out.writeLong(startInterval.getTime());
		out.writeLong(endInterval.getTime());
		// Unboxing throws NullPointerException if kqiValue or weightValue was set to null; NaN
		// passes through unchanged.
		out.writeDouble(kqiValue);
		out.writeDouble(weightValue);
		out.writeInt(oldState);
		out.writeInt(newState);
	}
}
