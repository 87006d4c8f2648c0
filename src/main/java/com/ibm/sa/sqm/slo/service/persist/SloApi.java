/*
 * Stores SLO definitions and their rules in catalog tables, reads them back, and queries the
 * stored evaluation history for an SLO and resource, all through one JDBC connection given at
 * construction. createSlo writes the catalog row first, then each rule, then one tag row per tag.
 * The read methods rebuild Slo objects with their rules, and some fill in a resource type name
 * through the KQI model server and the resource type cache. Every database failure is logged and
 * rethrown as a LocalizableOMException with a code for that operation. Most methods close their
 * statements before returning, but the two assessment queries hand their open result set to an
 * iterator.
 */
package com.ibm.sa.sqm.slo.service.persist;

import com.caldazo.log.manager.LoggingManager;
import com.caldazo.log.spi.CTLogger;
import com.caldazo.om.exceptions.LocalizableOMException;
import com.caldazo.sm.kqims.om.kqimodel.KqiModelValue;
import com.caldazo.sm.kqims.om.kqimodel.sessions.KqiModelMultiManagementSessionServant;
import com.caldazo.sm.kqims.om.kqimodel.support.AggregationAlgorithm;
import com.caldazo.sm.rm.cache.RTCache;
import com.caldazo.sm.rm.cache.spi.CachedResourceType;
import com.caldazo.sm.rm.dom.type.ResourceTypeKey;
import com.caldazo.util.FastTokenizer;
import com.ibm.sa.sqm.slo.service.Slo;
import com.ibm.sa.sqm.slo.service.SloRule;
import com.ibm.sa.sqm.slo.service.session.SloSessionRemoteManager;
import com.ibm.sa.sqm.slo.service.spi.transfer.SloAssessmentIterator;
import com.ibm.sa.sqm.slo.service.transfer.SloAssessmentIteratorImpl;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SloApi {
	
	/**
	 * Pattern that turns Date bounds into strings for the evaluation queries. It must keep
	 * matching the 'YYYY-MM-DD HH24:MI:SS' mask in the SQL builders below, where HH gives the 0–23
	 * hour that HH24 expects.
	 */
	private final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";	
	/**
	 * Every method uses this connection and the class never closes it. No method here commits or
	 * rolls back, so whether writes are committed depends on how the caller set up the connection.
	 */
	private Connection connection;

	private static CTLogger trace = LoggingManager.getLogger(SloApi.class);
	
	public final static String RESOURCENAME = "RESOURCENAME";
	public final static String STARTINTERVAL = "STARTINTERVAL";
	public final static String ENDINTERVAL = "ENDINTERVAL";
	public final static String NEWSTATE = "NEWSTATE";
	public final static String OLDSTATE = "OLDSTATE";
	public final static String KQIVALUE = "KQIVALUE";
	public final static String WEIGHT = "WEIGHT";
	/**
	 * Column list for the range query. It ends with a space so a FROM clause can be appended
	 * directly. This list and LATEST_SELECT both feed SloAssessmentIteratorImpl, so keep their
	 * column order the same.
	 */
	public final static String SELECT = 
		"SELECT " + STARTINTERVAL + ", " + ENDINTERVAL + ", " + NEWSTATE + 
		", " + OLDSTATE  + ", " + KQIVALUE + ", " + WEIGHT + " ";
	/**
	 * The same columns, qualified with the eval alias, for the query that also joins the catalog
	 * and a grouped subquery over the evaluation table.
	 */
	public final static String LATEST_SELECT = 
		"SELECT eval." + STARTINTERVAL + ", eval." + ENDINTERVAL + ", eval." + NEWSTATE + 
		", eval." + OLDSTATE  + ", eval." + KQIVALUE + ", eval." + WEIGHT + " ";
	
	
	/**
	 * The connection is stored as given, with no null check.
	 */
	public SloApi(Connection connection) {
		super();
		this.connection = connection;
	}

	/**
	 * Binds a null or empty string as a SQL NULL of type VARCHAR, so optional text columns never
	 * receive an empty string.
	 */
	private void set(PreparedStatement st, int ndx, String s) throws SQLException {
		if (s == null || s.length() == 0)
			st.setNull(ndx, java.sql.Types.VARCHAR);
		else
			st.setString(ndx, s);
	}

	/**
	 * Inserts the SLO and its rules and returns the same object, now carrying its id, modification
	 * time, rule ids and default tags.
	 */
	public Slo createSlo(SloSessionRemoteManager mgr, Slo s) 
	throws LocalizableOMException {
		PreparedStatement st = null;
		ResultSet rs = null;
		
		try {
			// Running placeholder index, so one set of binding code serves both statements. With
			// an explicit id the name lands on placeholder 2; with a sequence id it lands on
			// placeholder 1.
			int ndx=1;
			// An id above zero is written as given. Otherwise the sequence supplies it, and the
			// driver is asked to return the generated ID column.
			if (s.getId() > 0) {
				st = connection.prepareStatement("INSERT INTO SLM_SLO_CATALOG" +
						" (id, name, modelname, rollupid, dimension, aggr, packagename, modified) " +
						"VALUES (?,?,?,?,?,?,?,?)");
				st.setInt(ndx++, s.getId());
				
			} else {
				st = connection.prepareStatement("INSERT INTO SLM_SLO_CATALOG" +
					" (id, name, modelname, rollupid, dimension, aggr, packagename, modified) " +
					"VALUES (SEQ_SA_SQMSLO.nextval,?,?,?,?,?,?,?)", new String[] { "ID" });
			}
			st.setString(ndx++, s.getName());
			st.setString(ndx++, s.getModelname());
			st.setInt(ndx++, s.getRollupLevel());
			st.setInt(ndx++, s.getDimension());
			set(st, ndx++, s.getAa().getSql());
			set(st, ndx++, s.getPackageName());
			// The timestamp is stored on the object before binding, so the caller sees exactly the
			// value that was written.
			s.setModified(new Date());
			st.setTimestamp(ndx++, new Timestamp(s.getModified().getTime()));			
			st.executeUpdate();
			// The generated key is read back only when the id was 0. It is stored on the object
			// because the rule inserts below need it as their slo_id.
			if (s.getId() == 0) {
				rs = st.getGeneratedKeys();
				rs.next();
				s.setId( rs.getInt(1) );
				rs.close(); rs = null;
			}
			st.close(); st = null;
			 
			// With no rules the method returns right after the catalog insert; the finally block
			// still runs, with nothing left open.
			if (s.getRules() == null || s.getRules().length <= 0)
				return s; 
			
			// Maps each rule id to its tag list. It is filled while the rules are inserted and
			// written in one batch afterwards. A rule that shares an id with an earlier one
			// replaces that rule's list.
			HashMap<Integer, ArrayList<String>> ruleTags = new HashMap<Integer, ArrayList<String>>();
			for(int i=0; i<s.getRules().length; i++) {
				SloRule r = s.getRules()[i];
				ndx=1;
				// Same id choice as for the catalog row: positive rule ids are kept, and the
				// others come from the same sequence.
				if (r.getRuleId() > 0) {
					st = connection.prepareStatement("INSERT INTO SLM_SLO_RULES" +
						" (id, slo_id, priority, warning, violation, aggwarning, aggviolation, tags, name) " +
						"VALUES (?,?,?,?,?,?,?,?,?)" );
					st.setInt(ndx++, r.getRuleId());
				}
				else {
					st = connection.prepareStatement("INSERT INTO SLM_SLO_RULES" +
							" (id, slo_id, priority, warning, violation, aggwarning, aggviolation, tags, name) " +
							"VALUES (SEQ_SA_SQMSLO.nextval,?,?,?,?,?,?,?,?)", new String[] { "ID" });
				}
				// Every rule references the SLO id, which by now comes either from the caller or
				// from the generated key.
				st.setInt(ndx++, s.getId());
				st.setInt(ndx++, r.getPriority());
				set(st, ndx++, r.getWarning());
				set(st, ndx++, r.getViolation());
				set(st, ndx++, r.getAggregateWarning());
				set(st, ndx++, r.getAggregateViolation());
				// setting to * instead of NULL if there is no specific tag for the rule 
				if (r.getTag() == null)
					r.setTag("*"); 
				st.setString(ndx++, r.getTag());
				set(st, ndx++, r.getName());

				st.executeUpdate();
				if (r.getRuleId() == 0) {
					rs = st.getGeneratedKeys();
					rs.next();
					r.setRuleId( rs.getInt(1) );					
					rs.close(); rs = null;
				}
				st.close(); st = null;
				
				// The stored tag string is parsed by a tokenizer built with "|". Each element of
				// the resulting list becomes one row in SLM_SLO_RULE_TAGS.
				ruleTags.put(r.getRuleId(), new FastTokenizer("|").parse(r.getTag()) );
			}
			// insert rule tags
			st = connection.prepareStatement("INSERT INTO SLM_SLO_RULE_TAGS" +
					" (rule_id, tag) VALUES (?,?)" );
			// One reused statement collects the tag rows of every rule and runs them as a single
			// batch.
			for(Map.Entry<Integer, ArrayList<String>> entry : ruleTags.entrySet()) {
				for(String tag : entry.getValue()) {
					st.setInt(1, entry.getKey());
					st.setString(2, tag);
					st.addBatch();
				}
			}
			st.executeBatch();
			st.close(); st = null;
			
		} 
		catch (SQLException ex) {
			// Any SQL failure, whether in the catalog, rule or tag insert, is reported as code 605
			// with the SLO name. Rows written before the failure are not removed here.
			trace.error(ex);
			throw new LocalizableOMException(605, this.getClass().getName(),
					new Object[] {s.getName()}, ex);
		}
		finally {
			// Closes whatever statement or result set a failure left open; on the normal path both
			// are already null.
			close(rs, st);
		}
		return s;
	}

	/**
	 * Deletes the catalog row by name and returns true when at least one row was removed. Failures
	 * become code 603.
	 */
	public boolean deleteSlo(String sloName) 
	throws LocalizableOMException {
		PreparedStatement st=null;
		try {
			st = connection.prepareStatement("DELETE FROM slm_slo_catalog WHERE name = ?");
			st.setString(1, sloName);
			return st.executeUpdate() > 0;
		}
		catch (SQLException ex) {
			trace.error(ex);
			throw new LocalizableOMException(603, this.getClass().getName(),
					new Object[] {sloName}, ex);
		}
		finally {
			close(null, st);
		}
	}

	/**
	 * Loads one SLO by name with its rules ordered by priority, then looks up its resource type
	 * name. Returns null when no catalog row has that name.
	 */
	public Slo getSloByName(String sloName, KqiModelMultiManagementSessionServant kqiServer) 
	throws LocalizableOMException {
		PreparedStatement st = null;
		ResultSet rs = null;
		Slo s = new Slo();
		s.setName(sloName);
		try {
			
			st = connection.prepareStatement("SELECT c.id, c.modelname, c.rollupid, c.dimension, c.aggr, " +
					"c.modified, c.packagename FROM slm_slo_catalog c " +
					"WHERE c.name = ?");
			st.setString(1, sloName);
			rs = st.executeQuery();
			// Returning here still runs the finally block, which closes the open result set and
			// statement.
			if (!rs.next()) return null;
			s.setId( rs.getInt(1) );
			s.setModelname( rs.getString(2) );
			s.setRollupLevel( rs.getInt(3) );
			s.setDimension( rs.getInt(4) );
			// The stored aggr text is mapped back to an algorithm by
			// AggregationAlgorithm.getBySql, the counterpart of the getSql value that createSlo
			// writes.
			s.setAa(AggregationAlgorithm.getBySql( rs.getString(5) ));
			s.setModified(rs.getTimestamp(6));
			s.setPackageName(rs.getString(7));
			rs.close(); rs = null;
			st.close(); st = null;
			
			st = connection.prepareStatement("SELECT r.id, r.priority, r.tags, r.warning, " +
					"r.violation, r.aggWarning, r.aggViolation, r.name " +
					"FROM slm_slo_rules r " +
					"WHERE r.slo_id = ? " +
					"ORDER BY r.priority");
			st.setInt(1, s.getId());
			rs = st.executeQuery();
			ArrayList<SloRule> rules = new ArrayList<SloRule>();
			while (rs.next()) {
				SloRule r = new SloRule();
				r.setRuleId( rs.getInt(1) );
				r.setPriority( rs.getInt(2) );
				r.setTag( rs.getString(3) );
				r.setWarning( rs.getString(4) );
				r.setViolation( rs.getString(5) );
				r.setAggregateWarning( rs.getString(6) );
				r.setAggregateViolation( rs.getString(7) );
				r.setName( rs.getString(8) );
				
				rules.add(r);
			}
			// An SLO with no rule rows gets an empty array rather than null.
			s.setRules(rules.toArray(new SloRule[rules.size()]));
			//set the resource type name
			KqiModelValue kqiModel = (KqiModelValue) kqiServer.findKqiModel(s.getModelname());
			if (kqiModel != null) {
				ResourceTypeKey rtKey = kqiModel.extractResourceTypeKey();
				CachedResourceType rt = RTCache.getInstance().getResourceType(rtKey);
				if (rt != null)
					s.setResourceTypeName(rt.getName());
			}
		} catch (SQLException ex) {
			trace.error(ex);
			throw new LocalizableOMException(601, this.getClass().getName(),
					new Object[] {sloName}, ex);
		} catch (Exception ex) {
			// Failures from the model server or the cache are reported with the same code 601 as
			// database errors.
			trace.error(ex);
			throw new LocalizableOMException(601, this.getClass().getName(),
					new Object[] {sloName}, ex);
		}
		finally {
			close(rs, st);
		}
		return s;
	}

	
	/**
	 * Retrieve the list of Slos configured (and all the relate rules)  
	 * If dataSourceType is null then we retrieve from sa_kqi_combmodel else from sa_kqi_simplemodel 
	 * in the last case we select only the Slos of that data source type {Service, Resource} 
	 * 
	 * @param dataSourceType
	 *            Data source type, or null for combined models.
	 * @return List of Slo object encapsulating discovered records.
	 * @throws LocalizableOMException
	 */
	public Slo[] getSlo(String dataSourceType) 
	throws LocalizableOMException {
		
		// Results are keyed by catalog id so the rule rows from the second query can be attached
		// to their SLO.
		HashMap<Integer,Slo> map = new HashMap<Integer,Slo>();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			String sql;
			// get a map of slo
			StringBuilder s = new StringBuilder();
			// Unlike getSloByName, the resource type name comes straight from the join with
			// sa_res_restype. Because these are inner joins, an SLO whose model has no row in the
			// chosen model table is left out.
			s.append("SELECT c.id, c.name, c.modelname, rt.userlabel, c.rollupid, c.dimension, " +
					"c.aggr, c.modified, c.packagename FROM slm_slo_catalog c, sa_res_restype rt, ");
			if ( dataSourceType==null)
				s.append("sa_kqi_combmodel m " +
						"WHERE c.modelname = m.modelname AND m.resourcetype_fk = rt.pkuid");
			else
				s.append("sa_kqi_simplemodel m " +
						"WHERE c.modelname = m.modelname AND m.resourcetype_fk = rt.pkuid AND m.datasourcetype = ?");

			sql = s.toString();
			// With a data source type, the datasourcetype filter is the only placeholder, bound as
			// parameter 1 in both queries.
			if ( dataSourceType==null) 
				st = connection.prepareStatement(sql);
			else {
				st = connection.prepareStatement(sql);
				st.setString(1, dataSourceType);
			}
			rs = st.executeQuery();
			while (rs.next()) {
				Slo slo = new Slo();
				slo.setId(rs.getInt(1));
				slo.setName(rs.getString(2));
				slo.setModelname(rs.getString(3));
				slo.setResourceTypeName(rs.getString(4));
				slo.setRollupLevel(rs.getInt(5));
				slo.setDimension(rs.getInt(6));
				slo.setAa(AggregationAlgorithm.getBySql( rs.getString(7) ));
				slo.setModified(rs.getTimestamp(8));
				slo.setPackageName(rs.getString(9));
				map.put(slo.getId(), slo);
			}
			
			rs.close(); rs=null;
			st.close(); st=null;

			// get a list of slo rules
			if (map.size() > 0) {
				s = new StringBuilder();
				s.append("SELECT c.id, r.id, r.priority, r.tags, r.warning, r.violation," +
						" r.aggWarning, r.aggViolation, r.name FROM slm_slo_catalog c, slm_slo_rules r, ");
				if ( dataSourceType==null)
					s.append("sa_kqi_combmodel m " +
							"WHERE c.modelname = m.modelname AND r.slo_id = c.id");
				else
					s.append("sa_kqi_simplemodel m " +
							"WHERE c.modelname = m.modelname AND m.datasourcetype = ? AND r.slo_id = c.id");						
				// Ordering by catalog id is what lets the loop below group rules by watching for
				// the id to change.
				s.append(" ORDER BY c.id, r.priority");

				sql= s.toString();
				if ( dataSourceType==null)
					st = connection.prepareStatement(sql);
				else {
					st = connection.prepareStatement(sql);
					st.setString(1, dataSourceType);
				}
				rs = st.executeQuery();

				ArrayList<SloRule> rules = new ArrayList<SloRule>();
				int id;
				// prevId starts at 0 but is only read once the list holds a rule, by which time it
				// holds a real id.
				int prevId=0;
				while (rs.next()) {
					id = rs.getInt(1);
					SloRule r = new SloRule();
					r.setRuleId( rs.getInt(2) );
					r.setPriority( rs.getInt(3) );
					r.setTag( rs.getString(4) );
					r.setWarning( rs.getString(5) );
					r.setViolation( rs.getString(6) );
					r.setAggregateWarning( rs.getString(7) );
					r.setAggregateViolation( rs.getString(8));
					r.setName( rs.getString(9) );
					
					// Flushes the collected rules when the id changes. For rows with ids 3, 3, 7:
					// the first two rows are collected, the third row hands both to SLO 3 and
					// starts a new list, and the block after the loop gives the last rule to SLO
					// 7.
					if (rules.size() > 0 && id != prevId) {
						Slo slo = map.get(prevId);
						// An id with no entry in the map is skipped, and its rules are dropped.
						if (slo != null) slo.setRules(rules.toArray(new SloRule[rules.size()]));
						// Clearing is safe here because toArray has already copied the rules into
						// a new array.
						rules.clear();
					}
					rules.add(r);
					prevId = id;
				}
				// Hands the final group to its SLO, since the loop only flushes when the id
				// changes. setRules is never called for an SLO without rule rows.
				if (rules.size() > 0) {
					Slo slo = map.get(prevId);
					if (slo != null) {
						slo.setRules(rules.toArray(new SloRule[rules.size()]));
					}
				}
			}
		} 
		catch (SQLException ex) {
			// Code 602 carries the data source type, or "combiner" when none was given.
			trace.error(ex);
			throw new LocalizableOMException(602, this.getClass().getName(),
					new Object[] {dataSourceType == null ? "combiner" : dataSourceType}, ex);
		}
		finally {
			close(rs, st);
		}

		// The array's order follows the HashMap iteration, not the catalog id.
		return map.values().toArray(new Slo[map.size()]);
	}

    /**
     * Lists the SLOs of one package, or all SLOs when packageName is null, with rules grouped as
     * in getSlo. Resource type names are resolved after the database resources are closed.
     */
    public Slo[] getSloByPackage(String packageName, KqiModelMultiManagementSessionServant kqiServer) 
    throws LocalizableOMException {

        HashMap<Integer,Slo> map = new HashMap<Integer,Slo>();
        PreparedStatement st=null;
        ResultSet rs = null;

        try {
            // A null package drops the WHERE filter, so neither query then binds a parameter.
            if (packageName != null) {

                st = connection.prepareStatement("SELECT c.id, c.name, c.modelname, c.rollupid, " +
                        "c.dimension, c.aggr, c.modified, c.packagename FROM slm_slo_catalog c " +
                        "WHERE c.packagename = ?");
                st.setString(1, packageName);

            } else
                st = connection.prepareStatement("SELECT c.id, c.name, c.modelname, c.rollupid," +
                        " c.dimension, c.aggr, c.modified, c.packagename FROM slm_slo_catalog c");

            rs = st.executeQuery();

            while (rs.next()) {
                Slo slo = new Slo();
                slo.setId(rs.getInt(1));
                slo.setName(rs.getString(2));
                slo.setModelname(rs.getString(3));
                slo.setRollupLevel(rs.getInt(4));
                slo.setDimension(rs.getInt(5));
                slo.setAa(AggregationAlgorithm.getBySql(rs.getString(6)));
                slo.setModified(rs.getTimestamp(7));
                slo.setPackageName(rs.getString(8));

                map.put(slo.getId(), slo);
            }

            rs.close(); rs=null;
            st.close(); st=null;

            // get a list of slo rules
            if (map.size() > 0) {
                StringBuilder s = new StringBuilder();
                s.append("SELECT c.id, r.id, r.priority, r.tags, r.warning, r.violation," +
                        " r.aggWarning, r.aggViolation, r.name FROM slm_slo_catalog c, slm_slo_rules r ");
                if (packageName != null)
                    s.append(" WHERE c.packagename = ? AND r.slo_id = c.id");
                else
                    s.append(" WHERE r.slo_id = c.id");

                s.append(" ORDER BY c.id, r.priority");

                String sql = s.toString();

                st = connection.prepareStatement(sql);

                if (packageName != null)
                    st.setString(1, packageName);

                rs = st.executeQuery();

                ArrayList<SloRule> rules = new ArrayList<SloRule>();
                int id;
                int prevId=0;
                while (rs.next()) {
                    id = rs.getInt(1);
                    SloRule r = new SloRule();
                    r.setRuleId( rs.getInt(2) );
                    r.setPriority( rs.getInt(3) );
                    r.setTag( rs.getString(4) );
                    r.setWarning( rs.getString(5) );
                    r.setViolation( rs.getString(6) );
                    r.setAggregateWarning( rs.getString(7) );
                    r.setAggregateViolation( rs.getString(8));
                    r.setName( rs.getString(9) );

                    // Same grouping as in getSlo: rows arrive sorted by catalog id, and a change
                    // of id moves the collected rules onto the previous SLO.
                    if (rules.size() > 0 && id != prevId) {
                        Slo slo = map.get(prevId);
                        if (slo != null) slo.setRules(rules.toArray(new SloRule[rules.size()]));
                        rules.clear();
                    }
                    rules.add(r);
                    prevId = id;
                }
                if (rules.size() > 0) {
                    Slo slo = map.get(prevId);
                    if (slo != null) {
                        slo.setRules(rules.toArray(new SloRule[rules.size()]));
                    }
                }
            }

        } catch (SQLException ex) {
            trace.error(ex);
            throw new LocalizableOMException(609, this.getClass().getName(),
                    new Object[] {}, ex);
        } finally {
            close(rs, st);
        }
        // build data for each slo
        for(Slo slo : map.values()) {				
            try {
                KqiModelValue mv = (KqiModelValue) kqiServer.findKqiModel(slo.getModelname());
                if (mv == null) continue;

                CachedResourceType rt = RTCache.getInstance().getResourceType(mv.extractResourceTypeKey());
                if (rt != null)
                    slo.setResourceTypeName(rt.getName());

            } catch (Exception ex) {
                trace.error(ex);
                throw new LocalizableOMException(609, this.getClass().getName(),
                        new Object[] {}, ex);
            }
        }

        return map.values().toArray(new Slo[map.size()]);
    }
	
	/**
	 * Closes both quietly, so a cleanup failure never replaces the exception already being thrown.
	 * Either argument may be null.
	 */
	private void close(ResultSet rs, Statement st) {
		if (rs!=null) try {rs.close();} catch (Exception ex) {}
		if (st!=null) try {st.close();} catch (Exception ex) {}
	}

	/**
	 * Returns an iterator over the evaluations of one SLO and resource whose start interval falls
	 * in [start, end), ordered by start interval.
	 */
	public SloAssessmentIterator getAssessmentResults(String sloName, 
			Date start, Date end, String resourceName) 
	throws LocalizableOMException {
		PreparedStatement st=null;
		try {
			// The statement and result set stay open here and are handed to the iterator, which
			// becomes responsible for them; a failure before that closes the statement.
			String sql = getAssessmentResultsSQL();
			if (trace.isDebug4On()){
				trace.debug4(sql);
			}
			// Parameters follow the placeholder order in getAssessmentResultsSQL: name, resource,
			// then the two formatted bounds.
			st = connection.prepareStatement(sql);
			st.setString(1, sloName);
			st.setString(2, resourceName);
			// this is the format the oracle likes for dates.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			// The bounds are formatted in the JVM's default time zone, since SimpleDateFormat uses
			// it unless told otherwise.
			st.setString(3, sdf.format(start));
			st.setString(4, sdf.format(end));
			ResultSet result = st.executeQuery();
			return new SloAssessmentIteratorImpl(result);
		}catch (SQLException e) {
			close(null, st);
			trace.error(e);
			// Code 700 marks database failures. Code 701 below marks a RemoteException, which here
			// can only come from the iterator constructor.
			throw new LocalizableOMException(700,
					this.getClass().getName(), new Object[] { sloName }, e);
		} catch (RemoteException e) {
			trace.error(e);
			throw new LocalizableOMException(701,
					this.getClass().getName(), new Object[] { sloName }, e);
		}
	}
	
	/**
	 * Returns an iterator over this resource's rows whose end interval equals that resource's
	 * latest end interval for the SLO. Returns null when no catalog row has the name.
	 */
	public SloAssessmentIterator getLatestAssessmentResults(String sloName,
			String resourceName) 
	throws LocalizableOMException {
		
		PreparedStatement st=null;
		ResultSet rs = null;
		
		try {
			// The id is looked up first because the latest-result query filters its grouped
			// subquery and join by id.
			st = connection.prepareStatement("SELECT id FROM slm_slo_catalog WHERE name = ?");
			st.setString(1, sloName);
			rs = st.executeQuery();
			if (!rs.next()) {
				// Closed explicitly before the early return, because this method has no finally
				// block.
				close(rs, st);
				return null;
			}
			int sloId = rs.getInt(1);
			rs.close(); rs = null;
			st.close(); st = null;
			
			String sql = getLatestAssessmentResultsSQL();
			if (trace.isDebug4On()){
				trace.debug4(sql);
			}
			// Five placeholders: the id for the subquery, the name for the catalog, the id for
			// eval, the id for subquery b, then the resource name.
			st = connection.prepareStatement(sql);
			st.setInt(1, sloId);
			st.setString(2, sloName);
			st.setInt(3, sloId);
			st.setInt(4, sloId);
			st.setString(5, resourceName);
		
			// If several rows share the maximum end interval, all of them are returned, ordered by
			// start interval.
			ResultSet result = st.executeQuery();
			return new SloAssessmentIteratorImpl(result);
			
		}catch (SQLException e) {
			close(rs, st);
			trace.error(e);
			throw new LocalizableOMException(700,
					this.getClass().getName(), new Object[] { sloName }, e);
		} catch (RemoteException e) {
			trace.error(e);
			throw new LocalizableOMException(701,
					this.getClass().getName(), new Object[] { sloName }, e);
		}
	}
	
	
	/**
	 * getEvaluatedResourceNames - Lists the resources evaluated during a particular time frame.
	 * @param sloName - The SLO name
	 * @param start - The start of the time frame to search.
	 * @param end - The end of the time frame to search.
	 * @return List<String> - Resource names evaluated in the time frame.
	 * @throws LocalizableOMException - If a database exception occurs.
	 */
	public List<String> getEvaluatedResourceNames(String sloName, 
			Date start, Date end) 
	throws LocalizableOMException { 
		// An unknown SLO name yields an empty list rather than null, unlike
		// getLatestAssessmentResults.
		List<String> resourceNames = new ArrayList<String>();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = connection.prepareStatement("SELECT id FROM slm_slo_catalog WHERE name = ?");
			st.setString(1, sloName);
			rs = st.executeQuery();
			if (!rs.next()) return resourceNames;
			int sloId = rs.getInt(1);
			rs.close(); rs = null;
			st.close(); st = null;
			
			String sql = getAssessedResourcesSQL();
			if (trace.isDebug4On()){
				trace.debug4(sql);
			}
			st = connection.prepareStatement(sql);
			st.setInt(1, sloId);
			// Same formatting contract as getAssessmentResults: these strings must match the
			// TO_DATE mask in getAssessedResourcesSQL.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			st.setString(2, sdf.format(start));
			st.setString(3, sdf.format(end));
			rs = st.executeQuery();
			while (rs.next()) {
				resourceNames.add( rs.getString(1) );
			}
			// Closed and nulled on success, so the finally block has nothing left to close.
			rs.close();
			rs = null;
			st.close();
			st = null;
			return resourceNames;
		}catch (SQLException e) {
			trace.error(e);
			throw new LocalizableOMException(700,
					this.getClass().getName(), new Object[] { sloName }, e);
		} finally {
			close(rs, st);
		}
	}
	
	/**
	 * getLatestEvaluatedResourceNames - Lists the resources evaluated in their latest interval.
	 * @param sloName - The SLO name
	 * @return List<String> - Resource names with a latest evaluation.
	 * @throws LocalizableOMException - If a database exception occurs.
	 */
	public List<String> getLatestEvaluatedResourceNames(String sloName) 
	throws LocalizableOMException { 
		// Same id lookup as above; an unknown name yields an empty list.
		List<String> resourceNames = new ArrayList<String>();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = connection.prepareStatement("SELECT id FROM slm_slo_catalog WHERE name = ?");
			st.setString(1, sloName);
			rs = st.executeQuery();
			if (!rs.next()) return resourceNames;
			int sloId = rs.getInt(1);
			rs.close(); rs = null;
			st.close(); st = null;
			
			String sql = getLatestAssessedResourcesSQL();
			if (trace.isDebug4On()){
				trace.debug4(sql);
			}
			// All three placeholders receive the same SLO id.
			st = connection.prepareStatement(sql);
			st.setInt(1, sloId);
			st.setInt(2, sloId);
			st.setInt(3, sloId);
			rs = st.executeQuery();
			while (rs.next()) {
				resourceNames.add( rs.getString(1) );
			}
			rs.close();
			rs = null;
			st.close();
			st = null;
			return resourceNames;
		}catch (SQLException e) {
			trace.error(e);
			throw new LocalizableOMException(700,
					this.getClass().getName(), new Object[] { sloName }, e);
		} finally {
			close(rs, st);
		}
	}
	
	/**
	 * getAssessmentResultsSQL - This method is ORACLE specific.
	 * 
	 * Note that the start and end dates are used to determine 
	 * if data should be returned on an inclusive basis.  If the 
	 * startInterval is exactly equal to specified start, that 
	 * data is returned.  For the end date it must be less than and not
	 * equal to end to be returned.
	 * 
	 * The incoming dates do not need to be the exact startInterval 
	 * of endInterval values in the database.
	 * @return String SQL
	 */
	private String getAssessmentResultsSQL(){
		// The bounds are compared only with STARTINTERVAL, so an evaluation that starts before
		// start is excluded even if it ends inside the range.
		StringBuffer sql = new StringBuffer(SELECT);
		sql.append("FROM SLM_SLO_EVALUATION eval, SLM_SLO_CATALOG cat ");
		sql.append("WHERE cat.NAME=? ");
		sql.append("AND cat.ID=eval.SLO_ID ");
		sql.append("AND eval.RESOURCENAME=? ");
		sql.append("AND STARTINTERVAL >= ");
		// This mask matches DATE_FORMAT; changing one without the other breaks the string-to-date
		// conversion.
		sql.append("TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') ");
		sql.append("AND STARTINTERVAL < ");
		sql.append("TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') ");
		sql.append("ORDER BY STARTINTERVAL");
		return sql.toString();
	}
	
	/**
	 * getLatestAssessmentResultsSQL - This method is ORACLE specific.
	 * @return String SQL
	 */
	private String getLatestAssessmentResultsSQL(){
		// Subquery b finds each resource's largest endinterval for the SLO. Joining eval on
		// resource and that value keeps only each resource's most recent rows, and the final
		// filter narrows them to one resource.
		StringBuffer sql = new StringBuffer(LATEST_SELECT);
		sql.append(" FROM SLM_SLO_EVALUATION eval, SLM_SLO_CATALOG cat,");
		sql.append(" (SELECT RESOURCENAME, SLO_ID, MAX(endinterval)");
		sql.append(" as maxinterval FROM SLM_SLO_EVALUATION ");
		sql.append(" WHERE SLO_ID=? GROUP BY SLO_ID, RESOURCENAME) b");
		sql.append(" WHERE cat.NAME=? AND cat.ID=eval.SLO_ID AND eval.SLO_ID = ?");
		sql.append(" AND b.SLO_ID=? AND eval.RESOURCENAME = b.RESOURCENAME");
		sql.append(" AND eval.endinterval = b.maxinterval AND eval.resourcename = ?");
		sql.append(" ORDER BY STARTINTERVAL");
		return sql.toString();
	}
	
	/**
	 * getAssessedResourcesSQL - This method is ORACLE specific.
	 * 
	 * Note that the start and end dates are used to determine 
	 * if data should be returned on an inclusive basis.  If the 
	 * startInterval is exactly equal to specified start, that 
	 * data is returned.  For the end date it must be less than and not
	 * equal to end to be returned.
	 * 
	 * The incoming dates do not need to be the exact startInterval 
	 * of endInterval values in the database.
	 * @return String SQL
	 */
	private String getAssessedResourcesSQL(){
		// UNIQUE returns each resource name once, even when it has many evaluations in the range.
		// There is no ORDER BY, so the database decides the order of the list.
		StringBuffer sql = new StringBuffer("SELECT UNIQUE(RESOURCENAME) ");
		sql.append("FROM SLM_SLO_EVALUATION ");
		sql.append("WHERE SLO_ID=? ");
		sql.append("AND STARTINTERVAL >= ");
		sql.append("TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') ");
		sql.append("AND STARTINTERVAL < ");
		sql.append("TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') ");
		return sql.toString();
	}
	
	/**
	 * getLatestAssessedResourcesSQL - This method is ORACLE specific.
	 * @return String SQL
	 */
	private String getLatestAssessedResourcesSQL(){
		// Subquery b gives each resource's latest endinterval for the SLO. Joining on resource
		// name and that interval returns the resources that have a row at their latest interval.
		StringBuffer sql = new StringBuffer("SELECT a.RESOURCENAME from SLM_SLO_EVALUATION a,");
		sql.append(" (SELECT RESOURCENAME, SLO_ID, MAX(endinterval) as maxinterval");
		sql.append(" FROM SLM_SLO_EVALUATION WHERE SLO_ID = ?");
		sql.append(" GROUP BY SLO_ID, RESOURCENAME) b");
		sql.append(" WHERE a.SLO_ID = ? AND a.SLO_ID = ?");
		sql.append(" and a.RESOURCENAME = b.RESOURCENAME and a.endinterval = b.maxinterval");
		return sql.toString();
	}

}
