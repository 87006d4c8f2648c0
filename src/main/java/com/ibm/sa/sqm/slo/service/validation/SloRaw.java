package com.ibm.sa.sqm.slo.service.validation;

import com.caldazo.provision.core.spi.ProvisionableElement;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.SloRule;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * An SLO parsed from the file without any attempt to link it with the statics. 
 *
 */
public class SloRaw extends Slo {

	/**
	 * Holds the aggregation algorithm exactly as it was parsed; it is exposed only through the
	 * *Unresolved accessors.
	 */
	private String aa;
	private String rollupLevel;
	private String dimension;
	/**
	 * Starts as true, so an instance counts as valid until setValid(false) is called.
	 */
	private boolean valid = true;
	/**
	 * The model is not written by appendXML, which uses getModelname instead.
	 */
	private KqiModelValue model;
	
	/**
	 * @return aa (raw, still needs to be resolved to an object)
	 */
	public String getAaUnresolved() {
		return aa;
	}
	/**
	 * @param aa
	 */
	public void setAaUnresolved(String aa) {
		this.aa = aa;
	}
	/**
	 * @return rollupLevel (raw)
	 */
	public String getRollupLevelUnresolved() {
		return rollupLevel;
	}
	/**
	 * @param rollupLevel
	 */
	public void setRollupLevelUnresolved(String rollupLevel) {
		this.rollupLevel = rollupLevel;
	}
	/**
	 * @return the dimension
	 */
	public String getDimensionUnresolved() {
		return dimension;
	}
	
	/**
	 * @param dimension
	 */
	public void setDimensionUnresolved(String dimension) {
		this.dimension = dimension;
	}
	
	
	/**
	 * @return  the model of the SLO.
	 */
	public KqiModelValue getModel() {
		return model;
	}
	
	/**
	 * @param model
	 */
	public void setModel(KqiModelValue model) {
		this.model = model;
	}
	
	/**
	 * Writes the unresolved strings as they were parsed, not resolved objects. Element and
	 * attribute names must match what the provisioning reader expects.
	 */
	@Override
	public void appendXML(ProvisionableElement document) throws SAXException {		
		ProvisionableElement e = document.startElement("sqmSlo");
		addAttribute(e, "kqiModelName", this.getModelname());
		addAttribute(e, "kqiRollupLevel", this.getRollupLevelUnresolved());
		addAttribute(e, "dimension", this.getDimensionUnresolved());
		addAttribute(e, "aggregationAlgorithm", this.getAaUnresolved());		

		ProvisionableElement key = e.startElement("key");
		addAttribute(key, "name", this.getName());
		key.endElement();
	
		// The rules element is left out entirely when the rule array is null or empty, rather than
		// being written empty.
		if ((super.getRules() != null) && (super.getRules().length > 0)) {
			List<SloRule> rules = Arrays.asList(super.getRules());
			ProvisionableElement rl = e.startElement("rules");
			Iterator<SloRule> ir = rules.iterator();
			while (ir.hasNext()) {
				SloRule rule = ir.next();
				// Each rule writes itself inside the shared rules element, in array order.
				rule.appendXML(rl);
			}
			rl.endElement();
		}

		e.endElement();
	}
	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}
	/**
	 * @param valid the valid to set
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	
	/**
	 * Stub out getting/receiving data.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
	}
	
	/**
	 * Stub out getting/receiving data.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException {
	}
		

}
