package com.ibm.sa.sqm.slo.service;

import com.caldazo.provision.core.spi.Provisionable;
import com.caldazo.provision.core.spi.ProvisionableElement;
import com.caldazo.sm.kqims.om.kqimodel.support.AggregationAlgorithm;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sm.rm.dom.type.support.RollupLevel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * A resolved SLO: a KQI model at a rollup level (and, on composite resource types, a dimension
 * and an aggregation algorithm) with rules ordered by priority.
 */
public class Slo implements Provisionable, Externalizable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String modelname;
	private int rollupLevel;
	private int dimension;
	private AggregationAlgorithm aa;
	private String packageName;
	private Date modified;
	private SloRule[] rules;
	private String resourceTypeName;
	private String creator;
	private boolean compositeResource;

	/**
	 * Externalizable needs a public no-argument constructor; readExternal fills the fields after
	 * it runs.
	 */
	public Slo() {
	}

	/** @return the catalog id; 0 while unassigned */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return the KQI model name */
	public String getModelname() {
		return modelname;
	}

	public void setModelname(String modelname) {
		this.modelname = modelname;
	}

	/** @return the rollup level id */
	public int getRollupLevel() {
		return rollupLevel;
	}

	public void setRollupLevel(int rollupLevel) {
		this.rollupLevel = rollupLevel;
	}

	/** @return the 0-based dimension (composite resource types only) */
	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	/** @return the aggregation algorithm */
	public AggregationAlgorithm getAa() {
		return aa;
	}

	public void setAa(AggregationAlgorithm aa) {
		this.aa = aa;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/** @return the time of the last modification */
	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	/** @return the rules ordered by priority, or null */
	public SloRule[] getRules() {
		return rules;
	}

	public void setRules(SloRule[] rules) {
		this.rules = rules;
	}

	/** Sets the display name of the model's resource type. */
	public void setResourceTypeName(String resourceTypeName) {
		this.resourceTypeName = resourceTypeName;
	}

	/** Sets the requesting user (not stored). */
	public void setCreator(String creator) {
		this.creator = creator;
	}

	/** @return true when the model's resource type is composite */
	public boolean getCompositeResource() {
		return compositeResource;
	}

	public void setCompositeResource(boolean compositeResource) {
		this.compositeResource = compositeResource;
	}

	/**
	 * True when the other SLO has the same content (name, model, rollup level, dimension,
	 * aggregation, package and rules), ids and modification times aside.
	 */
	public boolean isSame(Slo other) {
		// The aggregation algorithm is compared by its text, so two null algorithms match; texts
		// also treat null and "" as equal.
		if (other == null || rollupLevel != other.rollupLevel || dimension != other.dimension
				|| !same(name, other.name) || !same(modelname, other.modelname)
				|| !same(packageName, other.packageName)
				|| !same(aa == null ? null : aa.toString(), other.aa == null ? null : other.aa.toString()))
			return false;
		// A null rule array counts as empty. Rules are compared position by position, so the same
		// rules in another order differ.
		SloRule[] mine = rules == null ? new SloRule[0] : rules;
		SloRule[] theirs = other.rules == null ? new SloRule[0] : other.rules;
		if (mine.length != theirs.length)
			return false;
		for (int i = 0; i < mine.length; i++) {
			if (!mine[i].isSame(theirs[i]))
				return false;
		}
		return true;
	}

	/** Compares two texts, taking null and "" as equal (the store keeps "" as NULL). */
	static boolean same(String a, String b) {
		// E.g. same(null, "") is true, same("A", "a") is false: case counts.
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	/**
	 * Writes the attribute only when the value is not null.
	 */
	protected void addAttribute(ProvisionableElement e, String name, String value) throws SAXException {
		if (value != null)
			e.attribute(name, value);
	}

	/**
	 * Writes the SLO as an "sqmSlo" element in the form a createOrUpdateSqmSlo request reads: the
	 * rollup level by name, the dimension 1-based and the aggregation algorithm only on composite
	 * resource types (where the algorithm is neither None nor NotApplicable).
	 */
	public void appendXML(ProvisionableElement parent) throws SAXException {
		ProvisionableElement e = parent.startElement("sqmSlo");
		addAttribute(e, "name", name);
		addAttribute(e, "kqiModelName", modelname);
		// The level is written by name; an id the cache does not know leaves kqiRollupLevel out.
		RollupLevel level = RTCache.getInstance().getRollupLevel(rollupLevel);
		if (level != null)
			addAttribute(e, "kqiRollupLevel", level.getName());
		if (aa != null && aa != AggregationAlgorithm.None && aa != AggregationAlgorithm.NotApplicable) {
			// Stored 0-based, written 1-based: dimension 0 is written as "1".
			addAttribute(e, "dimension", Integer.toString(dimension + 1));
			addAttribute(e, "aggregationAlgorithm", aa.toString());
		}
		addAttribute(e, "package", packageName);

		// The key element repeats the SLO name as its own "name" attribute.
		ProvisionableElement key = e.startElement("key");
		addAttribute(key, "name", name);
		key.endElement();

		// No "rules" element is written when rules is null or empty.
		if (rules != null && rules.length > 0) {
			ProvisionableElement rl = e.startElement("rules");
			for (SloRule rule : rules)
				rule.appendXML(rl);
			rl.endElement();
		}
		e.endElement();
	}

	/**
	 * The read order in readExternal must match this write order field for field; aa travels as
	 * its text.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(id);
		out.writeObject(name);
		out.writeObject(modelname);
		out.writeInt(rollupLevel);
		out.writeInt(dimension);
		out.writeObject(aa == null ? null : aa.toString());
		out.writeObject(packageName);
		out.writeObject(modified);
		out.writeObject(rules);
		out.writeObject(resourceTypeName);
		out.writeObject(creator);
		out.writeBoolean(compositeResource);
	}

	/**
	 * Reads in exactly the order writeExternal writes. The algorithm is rebuilt from its text with
	 * AggregationAlgorithm.getByXML; null stays null.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		id = in.readInt();
		name = (String) in.readObject();
		modelname = (String) in.readObject();
		rollupLevel = in.readInt();
		dimension = in.readInt();
		String aaName = (String) in.readObject();
		aa = aaName == null ? null : AggregationAlgorithm.getByXML(aaName);
		packageName = (String) in.readObject();
		modified = (Date) in.readObject();
		rules = (SloRule[]) in.readObject();
		resourceTypeName = (String) in.readObject();
		creator = (String) in.readObject();
		compositeResource = in.readBoolean();
	}
}
