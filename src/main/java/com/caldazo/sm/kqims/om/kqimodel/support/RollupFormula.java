package com.caldazo.sm.kqims.om.kqimodel.support;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.exceptions.OMIllegalArgumentException;
import com.caldazo.om.exceptions.OMIllegalStateException;
import com.caldazo.om.support.common.marshal.StringMarshallableDefault;
import com.caldazo.util.FastTokenizer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Encapsulates a rollup computation formula.
 * 
 */
public class RollupFormula extends StringMarshallableDefault implements Externalizable {
	private static final long serialVersionUID = 5109356097529382015L;
	private static CTLogger logger = LoggingManager.getLogger(RollupFormula.class);
	/** Defines types of rollup computation */
	public static enum Type {
		/** combiner rollup computation */
		COMBINER, 
		/** adapter */
		ADAPTER, 
		/** SQL query */
		SQL;
		/**
		 * Converts enum type to character
		 * @return character representing type
		 */
		public char toChar() {
			switch(this) {
			case ADAPTER:
				return 'A';
			case SQL:
				return 'S';
			case COMBINER:
				return 'C';
			default:
				return (char)0;
			}
		}
		static public Type valueOf(char type) {
			switch(type) {
			case 'A':
				return ADAPTER;
			case 'C':
				return COMBINER;
			case 'S':
				return SQL;
			default:
				// Any other character has no type, so unmarshalFormula stores a null type and a
				// later marshal or writeExternal call on that formula fails.
				return null;
			}
		}
	}
	/** Defines order by which the model computes its value */
	public static enum Order {
		/** default order */
		DEFAULT,
		/** computed first */
		FIRST,  
		/** computed last */
		LAST, 
		/** computed in the order specified in a list */
		LIST;
		static public Order valueOf(char order) {
		    switch(order) {
		    case '1':
		        return FIRST;
		    case '2':
		        return LAST;
		    case '3':
		        return LIST;
		    // Any unknown character, including '0', maps to DEFAULT, so this method never returns
		    // null.
		    default:
		        return DEFAULT;
		    }
		}
		static public char toChar(Order order) {
			switch(order) {
			case FIRST:
				return '1';
			case LAST:
				return '2';
			case LIST:
				return '3';
			default:
				return '0';
			}
		}
		static public String toString(Order order) {
			switch (order) {
			case FIRST:
				return "first";
			case LAST:
				return "last";	
			case LIST:
				return "list";
			}
			// DEFAULT has no string form, and fromString turns null or any unknown text back into
			// DEFAULT.
			return null;
		}
		static public Order fromString(String order) {
			if("first".equals(order))
				return FIRST;
			if("last".equals(order))
				return LAST;
			if("list".equals(order))
				return LIST;
			
			return DEFAULT;
		}
		
	}
	/** Value formula */
	private String valueFormula;
	/** Weight formula */
	private String weightFormula;
	/** SQL value formula */
	private String sqlValueFormula;
	/** SQL weight formula */
	private String sqlWeightFormula;
	/** Rollup level ids **/
	private int[][] rollupLevelIds;
	/** Drilldown flag */
	private boolean withDrilldown;
	private Type type;
	private Order order = Order.DEFAULT;
	/**
	 * @return Returns the type.
	 */
	public Type getType() {
		return type;
	}
	/**
	 * @param type_ The type to set.
	 */
	public void setType(Type type_) {
		type = type_;
	}
	/**
	 * @return Returns the order.
	 */
	public Order getOrder() {
		return order;
	}
	/**
	 * @param order_ The order to set.
	 */
	public void setOrder(Order order_) {
		order = order_;
	}
	/**
	 * @return Returns the rollupLevelIds.
	 */
	public int[][] getRollupLevelIds() {
		return rollupLevelIds;
	}
	/**
	 * @param rollupLevelIds_
	 *            The rollupLevelIds to set.
	 */
	public void setRollupLevelIds(int[][] rollupLevelIds_) {
		rollupLevelIds = rollupLevelIds_;
	}
	/**
	 * @return Returns the drilldown flag.
	 */
	public boolean isWithDrilldown() {
		return withDrilldown;
	}
	/**
	 * @param withDrilldown_
	 *            The drilldown flag to set.
	 */
	public void setWithDrilldown(boolean withDrilldown_) {
		withDrilldown = withDrilldown_;
	}
	/**
	 * @return Returns the valueFormula.
	 */
	public String getValueFormula() {
		return valueFormula;
	}
	/**
	 * @param value The value formula to set.
	 */
	public void setValueFormula(String value) {
		valueFormula = value;
	}    
	/**
	 * @return Returns the weight formula.
	 */
	public String getWeightFormula() {
		return weightFormula;
	}
	/**
	 * @param value The weight formula to set.
	 */
	public void setWeightFormula(String value) {
		weightFormula = value;
	}    
	/**
	 * @return Returns the sqlValueFormula.
	 */
	public String getSqlValueFormula() {
		return sqlValueFormula;
	}
	/**
	 * @param valueFormula
	 *            The sqlValueFormula to set.
	 */
	public void setSqlValueFormula(String valueFormula) {
		sqlValueFormula = valueFormula;
	}    
	/**
	 * @return Returns the sqlWeightFormula.
	 */
	public String getSqlWeightFormula() {
		return sqlWeightFormula;
	}
	/**
	 * @param weightFormula
	 *            The sqlWeightFormula to set.
	 */
	public void setSqlWeightFormula(String weightFormula) {
		sqlWeightFormula = weightFormula;
	}

	/**
	 * Serializes this rollup formula in the format:
	 * <pre>
	 * {type} {order} {flag} {rollup level id list} ';' [valueFormula] ';' [weightFormula] ';' [sqlValueFormula] ';' [sqlWeightFormula]
	 * </pre>
	 * <p>
	 * {type} is <b>C</b> for combiner, <b>A</b> for adapter or <b>S</b> for SQL.
	 * <p>
	 * {order} optional value specifying dispatch order
	 * <ul>
	 * <li><b>0</b> default order
	 * <li><b>1</b> means to compute first
	 * <li><b>2</b> means to compute last
	 * <li><b>3</b> means to compute in the order specified in a list
	 * </ul>
	 * <p>
	 * {flag} is <b>T</b> to indicate a drilldown or <b>F</b> otherwise.
	 * <p>
	 * {rollup level id list} is a two-dimensional list of rollup level ids separated by commas and levels separated by pipes.
	 * To specify three rollup levels 21, 22, and 23, optionally 31, 32, enter: "21,22,23" or "21,22,23|31,32".
	 * @return marshalled formula string
	 */
	public String marshal() {
		// The drilldown flag is always the third character, whatever the order; unmarshalFormula
		// depends on this to tell whether an order character is present.
		StringBuffer b = new StringBuffer();
		b.append(type.toChar()); //first type
		b.append(Order.toChar(order)); //second, computation order
		b.append(withDrilldown ? 'T' : 'F'); //third, drilldown
		// A null rollupLevelIds throws here, and an empty array writes nothing before the first
		// ';', which unmarshalFormula treats as having no paths.
		for (int i=0; i<rollupLevelIds.length; i++) {
		    if (i>0)
		        b.append("|");
            for (int j=0; j<rollupLevelIds[i].length; j++) {
                if (j>0)
                    b.append(",");
                b.append(rollupLevelIds[i][j]);
            }
		}
		
		b.append(";");
		// A null formula is written as an empty field, so after a round trip it comes back as an
		// empty string rather than null.
		if (valueFormula != null) { //append value formula
			b.append(valueFormula);
		}
		b.append(";");
		if (weightFormula != null) { //append weight formula
			b.append(weightFormula);
		}
        b.append(";");
		if (sqlValueFormula != null) {
			b.append(sqlValueFormula);
		}
        b.append(";");
		if (sqlWeightFormula != null) {
			b.append(sqlWeightFormula);
		}
		return b.toString();
	}
	/**
	 * Unmarshals a formula state string into a new rollup formula
	 * 
	 * @param state the string to unmarshal
	 * @return the unmarshalled rollup formula
	 * @throws OMIllegalStateException declared for callers
	 * @throws OMIllegalArgumentException illegal string format
	 */
	static public RollupFormula unmarshalFormula(String state) throws OMIllegalStateException, OMIllegalArgumentException {
		RollupFormula rollupFormula = new RollupFormula();
		FastTokenizer st;
		ArrayList<String> tokens;

		rollupFormula.setType(Type.valueOf(state.charAt(0))); //type is first
		int ndx = 1;

        // Strings without an order character go straight from type to the 'T'/'F' flag, so 'F' and
        // 'T' here mean the order is missing and DEFAULT stays. Example: "CT21;..." has DEFAULT
        // order and "C2T21;..." has LAST.
        switch(state.charAt(ndx)) { //second, optional order
            case 'F':
            case 'T':
                break;
            default:
                rollupFormula.order = Order.valueOf(state.charAt(ndx++));
        }
		
		// Any character other than 'T' reads as false, and a string shorter than three characters
		// throws StringIndexOutOfBoundsException, not the argument exception.
		rollupFormula.withDrilldown = state.charAt(ndx++)=='T'; //third, drilldown flag
		st = new FastTokenizer(";");
		tokens = st.parse(state.substring(ndx));
		
		// The five parts are the level id list and the four formulas. Every failed check below
		// leaves this block and ends at the throw after it.
		parse: //five valid subparts?
		if(tokens.size() == 5) {
			st.setDelimiter("|");
			ArrayList<String> rollupPaths;
			rollupPaths = st.parse(tokens.get(0));
			
			// An empty id list is rejected, so a formula with no rollup levels cannot be
			// unmarshalled, even though marshal can write one.
			if(rollupPaths.size()!=0) {
				st.setDelimiter(",");					
				rollupFormula.rollupLevelIds = new int[rollupPaths.size()][];
				
				for(int i=0; i<rollupPaths.size(); i++) {
					ArrayList<String> ids;
					ids = st.parse(rollupPaths.get(i));	
					rollupFormula.rollupLevelIds[i] = new int[ids.size()];
					
					try {	
						for (int t=0; t<ids.size(); t++) {
							rollupFormula.rollupLevelIds[i][t] = Integer.parseInt(ids.get(t));
						}
					}
					catch(NumberFormatException nfe) {
						// One id that is not a number rejects the whole string, not just that
						// level.
						break parse;					
					}
				}
				
			    rollupFormula.valueFormula = tokens.get(1);
			    rollupFormula.weightFormula = tokens.get(2);
               	rollupFormula.sqlValueFormula = tokens.get(3);
                rollupFormula.sqlWeightFormula = tokens.get(4);
				
				// This is the only successful exit; every other path reaches the throw below.
				return rollupFormula;
			}
		}
		
		throw new OMIllegalArgumentException(logger.localise(308, null));
	}	
	/**
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException {
		// Characters written by toChar must map back through valueOf, or the type comes back null.
		type = Type.valueOf(in.readChar());
		order = Order.valueOf(in.readChar());
		withDrilldown = in.readBoolean();
		int sz;
		sz = in.readInt(); rollupLevelIds = new int[sz][];
		for(int i=0; i<rollupLevelIds.length; i++) {
			sz = in.readInt(); rollupLevelIds[i] = new int[sz];
			for(int j=0; j<sz; j++) {
				rollupLevelIds[i][j] = in.readInt();
			}
		}
		// writeExternal stores null as an empty string, so empty strings are turned back into null
		// here. An empty formula therefore cannot be told apart from a missing one.
		valueFormula = in.readUTF();
		if(valueFormula.length()==0) valueFormula = null;
        weightFormula = in.readUTF();
        if(weightFormula.length()==0) weightFormula = null;
		sqlValueFormula = in.readUTF();
		if(sqlValueFormula.length()==0) sqlValueFormula = null;
        sqlWeightFormula = in.readUTF();
        if(sqlWeightFormula.length()==0) sqlWeightFormula = null;
	}
	/**
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The field order must match readExternal exactly: type, order, flag, level count, then
		// each level's length and its ids, then the four formulas.
		out.writeChar(type.toChar());
		out.writeChar(Order.toChar(order));
		out.writeBoolean(withDrilldown);
		out.writeInt(rollupLevelIds.length);
		for(int i=0; i<rollupLevelIds.length; i++) {
			out.writeInt(rollupLevelIds[i].length);
			for(int j=0; j<rollupLevelIds[i].length; j++) {
				out.writeInt(rollupLevelIds[i][j]);
			}
		}
		out.writeUTF(valueFormula==null ? "" : valueFormula);
		out.writeUTF(weightFormula==null ? "" : weightFormula);
		out.writeUTF(sqlValueFormula==null ? "" : sqlValueFormula);
        out.writeUTF(sqlWeightFormula==null ? "" : sqlWeightFormula);
	}
	/**
	 * Returns the distinct set of rollup level ids specified in the formula
	 * @return distinct set of rollup level ids
	 */
	public int[] getDistinctRollupLevelIds() {
	    // The set drops duplicate ids across all levels. The result order follows HashSet
	    // iteration, not the formula order; for example "21,22|22,31" gives three ids in no set
	    // order.
	    HashSet<Integer> ids = new HashSet<Integer>();
	    for(int i=0; i<rollupLevelIds.length; i++) {
	        for(int j=0; j<rollupLevelIds[i].length; j++) {
	            ids.add(rollupLevelIds[i][j]);
	        }
	    }
	    int[] iids = new int[ids.size()];
	    int n = 0;
	    for(Integer id : ids) {
	        iids[n++] = id.intValue();
	    }
	    return iids;
	}
}
