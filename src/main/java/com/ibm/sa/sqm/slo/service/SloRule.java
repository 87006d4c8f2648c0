package com.ibm.sa.sqm.slo.service;

import com.caldazo.provision.core.spi.ProvisionableElement;

import java.io.Serializable;

import org.xml.sax.SAXException;

/**
 * One rule of an SLO: the warning and violation expressions (per resource and, on composite
 * resources, aggregated) that apply to the resources carrying its tags.
 */
public class SloRule implements Serializable {

	/**
	 * Slo.writeExternal writes the rules array with writeObject, so rules travel by plain
	 * serialization and field changes alter that stream.
	 */
	private static final long serialVersionUID = 1L;

	/** The element a rule is written as, inside "rules". */
	public static final String RULE_ELEMENT = "rule";

	private int ruleId;
	private String name;
	private int priority;
	private String warning;
	private String violation;
	private String aggregateWarning;
	private String aggregateViolation;
	private String tag;

	public SloRule() {
	}

	/** @return the rule id; 0 while unassigned */
	public int getRuleId() {
		return ruleId;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** @return the per-resource warning expression */
	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	/** @return the per-resource violation expression */
	public String getViolation() {
		return violation;
	}

	public void setViolation(String violation) {
		this.violation = violation;
	}

	public String getAggregateWarning() {
		return aggregateWarning;
	}

	public void setAggregateWarning(String aggregateWarning) {
		this.aggregateWarning = aggregateWarning;
	}

	public String getAggregateViolation() {
		return aggregateViolation;
	}

	public void setAggregateViolation(String aggregateViolation) {
		this.aggregateViolation = aggregateViolation;
	}

	/** @return the tags, separated by '|'; "*" matches every resource */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/** True when the other rule has the same content, the id aside. */
	boolean isSame(SloRule other) {
		// The id is left out. Texts compare with Slo.same, so null and "" match. other must not be
		// null.
		return priority == other.priority && Slo.same(name, other.name) && Slo.same(tag, other.tag)
				&& Slo.same(warning, other.warning) && Slo.same(violation, other.violation)
				&& Slo.same(aggregateWarning, other.aggregateWarning)
				&& Slo.same(aggregateViolation, other.aggregateViolation);
	}

	/**
	 * Writes the rule as a "rule" element with the attributes a createOrUpdateSqmSlo request reads.
	 */
	public void appendXML(ProvisionableElement parent) throws SAXException {
		// Attribute names are the ones a createOrUpdateSqmSlo request reads; priority is written
		// as decimal text, e.g. 5 as "5".
		ProvisionableElement e = parent.startElement(RULE_ELEMENT);
		e.attribute("name", name);
		e.attribute("priority", Integer.toString(priority));
		e.attribute("violationExpression", violation);
		e.attribute("warningExpression", warning);
		e.attribute("aggregateViolationExpression", aggregateViolation);
		e.attribute("aggregateWarningExpression", aggregateWarning);
		e.attribute("tags", tag);
		e.endElement();
	}
}
