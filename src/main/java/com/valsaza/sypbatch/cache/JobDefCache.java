/*
 * Keeps job definitions in memory, keyed by job name, and answers dependency, search and listing
 * queries from them. On the server, load builds each JobDef from a job_def row plus its job_dep
 * rows, and saveJobDef, changeJobDef and deleteJobDef rewrite those rows, then the map, then
 * broadcast lodf, updf or dldf. A client fills the map from a snapshot through load(JDCData) and
 * replays broadcasts through onAction, skipping those whose created stamp is not after the
 * snapshot time. Changes reach observers as JobEntry events. The map is static, so every instance
 * and the static dependency lookups share it.
 */
package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.JobDefWithStreamName;
import com.valsaza.sypbatch.common.NamedCollection;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.msg.JDCData;
import com.valsaza.sypbatch.common.msg.JobUpdateMsg;
import com.valsaza.sypbatch.event.JobEntry;
import com.valsaza.sypbatch.server.JDBCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Properties;
import java.util.logging.Logger;

import rensalor.Broadcaster;

public class JobDefCache extends Observable implements NamedCollection {
	private static Logger logger = Logger.getLogger(JobDefCache.class.getName());
	/**
	 * Static: every JobDefCache and the static methods see the one map that the latest load
	 * replaced.
	 */
	private static HashMap jobDefs = new HashMap();

	/**
	 * Scratch list of job names dependsOn has walked; reused by each call, so it is only touched
	 * under the instance lock.
	 */
	private ArrayList visited = new ArrayList();
	private Timestamp loadTime;

	// Server side only: the database, the sender name and the broadcaster of every change.
	private JDBCUtil.DBConnection dbConnection;
	private String proc;
	private Broadcaster broadcaster;

	public JobDefCache() {
		super();
	}

	public JobDefCache(JDBCUtil.DBConnection dbConnection, Properties props, String proc, Broadcaster broadcaster) {
		super();
		this.dbConnection = dbConnection;
		this.proc = proc;
		this.broadcaster = broadcaster;
	}

	/**
	 * Server side: reads every job definition with its dependencies from the database.
	 */
	public final synchronized void load() throws SQLException {
		Statement stmt = dbConnection.getConnection().createStatement();
		HashMap depsByName = new HashMap();
		// seq orders each job's dependencies as insertRows numbered them, so each list comes back
		// in its saved order.
		ResultSet rs = stmt.executeQuery("SELECT name, dep_job, dep_state FROM job_dep ORDER BY name, seq");
		while (rs.next()) {
			ArrayList deps = (ArrayList) depsByName.get(rs.getString(1));
			// The first dependency row of a job starts its list.
			if (deps == null) {
				deps = new ArrayList();
				depsByName.put(rs.getString(1), deps);
			}
			deps.add(new Dependency(rs.getString(2), rs.getString(3)));
		}
		rs.close();

		HashMap defs = new HashMap();
		rs = stmt.executeQuery("SELECT * FROM job_def");
		while (rs.next()) {
			String name = rs.getString("name");
			boolean[] days = null;
			// One character per day, '1' for true, so a string starting "101" gives true, false,
			// true for the first three days; a NULL column gives null days, not an all-false
			// array.
			String dayFlags = rs.getString("days");
			if (dayFlags != null) {
				days = new boolean[JobDef.NUM_DAYS];
				for (int i = 0; i < days.length; i++) {
					days[i] = dayFlags.charAt(i) == '1';
				}
			}
			// A job with no job_dep rows gets an empty list, so deps is not null for loaded
			// definitions.
			ArrayList deps = (ArrayList) depsByName.get(name);
			// strm_id is read with getObject so a NULL column stays null instead of becoming 0.
			defs.put(name, new JobDef(name, (Integer) rs.getObject("strm_id"), rs.getString("descr"),
					rs.getString("mach"), rs.getString("comm"), days, rs.getString("start_time"),
					rs.getInt("max_delay"), rs.getInt("time_limit"), rs.getBoolean("on_demand"),
					rs.getString("hol_name"), rs.getString("email_addr"), rs.getString("gui_class"),
					rs.getString("cli_class"), deps == null ? new ArrayList() : deps, rs.getTimestamp("created")));
		}
		stmt.close();
		jobDefs = defs;
	}

	/**
	 * Server side: what a GUI loads at login.
	 */
	public final synchronized JDCData getSnapshot() {
		// Shallow copy: the JobDef objects are shared with the cache.
		return new JDCData(System.currentTimeMillis(), new HashMap(jobDefs));
	}

	/**
	 * Server side: every definition as a JobDefWithStreamName (stream name null for an unknown
	 * id), keyed by job name, for a job data export.
	 */
	public final synchronized JDCData getExportData(StreamCache streams) {
		HashMap data = new HashMap();
		for (JobDef jd : (Collection<JobDef>) jobDefs.values()) {
			// A stream id that streams does not hold gives a null stream name.
			Stream strm = streams.getStreamById(jd.strm_id);
			data.put(jd.name, new JobDefWithStreamName(jd, strm == null ? null : strm.name));
		}
		return new JDCData(System.currentTimeMillis(), data);
	}

	/**
	 * Server side: adds the definition or replaces the one of the same name, stamped now, and
	 * broadcasts it (lodf).
	 */
	public final synchronized void saveJobDef(JobDef jd) throws SQLException {
		jd.created = new Timestamp(System.currentTimeMillis());
		// Delete then insert makes a save of an existing name a replace; both tables lose the old
		// rows first.
		deleteRows(jd.name);
		insertRows(jd);
		addJobDef(jd);
		broadcaster.send(new JobUpdateMsg(proc, "lodf", jd.name, jd));
	}

	/**
	 * Server side: replaces the definition named oldName by jd, stamped now; dependencies on
	 * oldName follow a rename. Broadcasts updf.
	 */
	public final synchronized void changeJobDef(String oldName, JobDef jd) throws SQLException {
		jd.created = new Timestamp(System.currentTimeMillis());
		// Deletes the old name's rows in both tables before inserting jd, which may carry a new
		// name.
		deleteRows(oldName);
		insertRows(jd);
		// Other jobs' dependency rows that named oldName now name jd's name, matching what
		// updateJobDef does to the cached dependents.
		PreparedStatement ps = dbConnection.getConnection().prepareStatement(
				"UPDATE job_dep SET dep_job = ? WHERE dep_job = ?");
		ps.setString(1, jd.name);
		ps.setString(2, oldName);
		ps.executeUpdate();
		ps.close();
		updateJobDef(oldName, jd);
		broadcaster.send(new JobUpdateMsg(proc, "updf", oldName, jd));
	}

	/**
	 * Server side: deletes the definition and broadcasts dldf with a new JobDef of that name.
	 */
	public final synchronized void deleteJobDef(String name) throws SQLException {
		deleteRows(name);
		removeJobDef(name);
		// The message's JobDef of that name lets clients find the entry to drop.
		broadcaster.send(new JobUpdateMsg(proc, "dldf", name, new JobDef(name)));
	}

	/**
	 * Shared by save, change and delete; removes the job_def row and the job's own dependency
	 * rows, not rows of other jobs that depend on it.
	 */
	private void deleteRows(String name) throws SQLException {
		Connection conn = dbConnection.getConnection();
		PreparedStatement ps = conn.prepareStatement("DELETE FROM job_def WHERE name = ?");
		ps.setString(1, name);
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement("DELETE FROM job_dep WHERE name = ?");
		ps.setString(1, name);
		ps.executeUpdate();
		ps.close();
	}

	private void insertRows(JobDef jd) throws SQLException {
		Connection conn = dbConnection.getConnection();
		String dayFlags = null;
		// Null days stay NULL; otherwise the same '1'/'0' string load decodes, e.g. {true, false,
		// true} gives "101".
		if (jd.days != null) {
			dayFlags = "";
			for (int i = 0; i < jd.days.length; i++) {
				dayFlags += jd.days[i] ? "1" : "0";
			}
		}
		PreparedStatement ps = conn.prepareStatement("INSERT INTO job_def (name, strm_id, descr, mach, comm,"
				+ " days, start_time, max_delay, time_limit, on_demand, hol_name, email_addr, gui_class, cli_class,"
				+ " created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		ps.setString(1, jd.name);
		// setObject with Types.INTEGER writes NULL for a null stream id.
		ps.setObject(2, jd.strm_id, Types.INTEGER);
		ps.setString(3, jd.desc);
		ps.setString(4, jd.mach);
		ps.setString(5, jd.comm);
		ps.setString(6, dayFlags);
		ps.setString(7, jd.start_time);
		ps.setInt(8, jd.max_delay);
		ps.setInt(9, jd.limit);
		ps.setBoolean(10, jd.on_demand);
		ps.setString(11, jd.hol_name);
		ps.setString(12, jd.email_addr);
		ps.setString(13, jd.gui_class);
		ps.setString(14, jd.cli_class);
		ps.setTimestamp(15, jd.created);
		ps.executeUpdate();
		ps.close();

		ps = conn.prepareStatement("INSERT INTO job_dep (name, seq, dep_job, dep_state) VALUES (?, ?, ?, ?)");
		for (int i = 0; i < jd.deps.size(); i++) {
			Dependency dep = (Dependency) jd.deps.get(i);
			ps.setString(1, jd.name);
			// seq is the list index, counting from 0, which load's ORDER BY name, seq restores.
			ps.setInt(2, i);
			ps.setString(3, dep.job);
			ps.setString(4, dep.state);
			ps.executeUpdate();
		}
		ps.close();
	}

	public final void load(JDCData jdcData) {
		loadTime = new Timestamp(jdcData.getTime());
		jobDefs = jdcData.getData();
	}

	public final void onAction(String source, JobDef def, String type) {
		if (def.created.after(loadTime)) {
			logger.info("Received job definition action: " + type);

			if (type.equals("lodf")) {
				addJobDef(def);
			} else if (type.equals("updf")) {
				// updf carries the old name as source so the cache can re-key the entry and
				// repoint its dependents.
				updateJobDef(source, def);
			} else if (type.equals("dldf")) {
				removeJobDef(def.name);
			}
		}
	}

	public final synchronized JobDef getJobDef(String name) {
		return (JobDef) jobDefs.get(name);
	}

	private synchronized void addJobDef(JobDef jd) {
		jobDefs.put(jd.name, jd);
		setChanged();
		notifyObservers(new JobEntry(0, jd));
	}

	private synchronized void updateJobDef(String oldName, JobDef jd) {
		// Gathered before the old entry goes, from definitions that list oldName as a dependency.
		ArrayList dependents = getDependents(oldName);

		// Removing then putting re-keys a renamed job; when the name is unchanged the put simply
		// replaces the entry.
		jobDefs.remove(oldName);
		jobDefs.put(jd.name, jd);
		
		// Each dependent's dependency on oldName is pointed at the new name.
		for (String dependent : (ArrayList<String>) dependents) {
			((JobDef) jobDefs.get(dependent)).updateDep(oldName, jd.name);
		}

		setChanged();
		// The JobEntry carries oldName too, so observers can find what they showed under the old
		// name.
		notifyObservers(new JobEntry(0, oldName, jd));
	}

	private synchronized void removeJobDef(String name) {
		jobDefs.remove(name);
		setChanged();
		// Removal is signalled with code 1 and a new JobDef of that name, where additions and
		// changes use code 0.
		notifyObservers(new JobEntry(1, new JobDef(name)));
	}

	public final synchronized ArrayList getJobDefs() {
		ArrayList jds = new ArrayList();
		// A new list in the map's iteration order, so callers may change it; the JobDef objects
		// are the cached ones.
		jds.addAll(jobDefs.values());

		return jds;
	}

	public final synchronized boolean containsStreamId(Integer strmId) {
		boolean contains = false;
		Iterator i = jobDefs.values().iterator();
		// Stops at the first definition whose strm_id equals strmId.
		while (i.hasNext() && !contains) {
			if (((JobDef) i.next()).strm_id.equals(strmId)) {
				contains = true;
			}
		}

		return contains;
	}

	/**
	 * A job matches when any non-empty term is a substring of its name, desc, comm or email_addr,
	 * whatever the letter case. Only desc and email_addr may be null. A null or empty array gives
	 * an empty list.
	 */
	public final synchronized ArrayList search(String[] terms) {
		ArrayList matches = new ArrayList();
		if (terms != null && terms.length > 0) {
			for (JobDef jd : (Collection<JobDef>) jobDefs.values()) {
				boolean found = false;
				int x = 0;
				while (!found && x < terms.length) {
					// Each term is lower-cased per job and an empty term never matches, so {"",
					// "LOAD"} finds jobs only through "load".
					String term = terms[x].toLowerCase();

					if (!term.equals("")) {
						if (jd.name.toLowerCase().contains(term) || (jd.desc != null && jd.desc.toLowerCase().contains(term))
								|| jd.comm.toLowerCase().contains(term)
								|| (jd.email_addr != null && jd.email_addr.toLowerCase().contains(term))) {
							found = true;
						}
					}

					x++;
				}

				if (found) {
					// Each matching job is added once, however many terms it meets, in the map's
					// iteration order.
					matches.add(jd.name);
				}
			}
		}

		return matches;
	}

	public final synchronized ArrayList getJobNames() {
		ArrayList names = new ArrayList();
		for (JobDef jd : (Collection<JobDef>) jobDefs.values()) {
			names.add(jd.name);
		}

		// JobNameComparator gives plain String.compareTo order.
		Collections.sort(names, new JobNameComparator());

		return names;
	}
	
	public final synchronized ArrayList getMachines() {
		ArrayList machs = new ArrayList();
		for (JobDef jd : (Collection<JobDef>) jobDefs.values()) {
			// Distinct machines in the order first met, unsorted; a null mach can appear once as
			// well.
			if (!machs.contains(jd.mach)) {
				machs.add(jd.mach);
			}
		}
		
		return machs;
	}
	
	/**
	 * Names of the jobs that name depends on, in the order of its deps; empty for an unknown job
	 * or one with none.
	 */
	public static ArrayList getDependencies(String name) {
		ArrayList dependencies = new ArrayList();
		JobDef jd = (JobDef) jobDefs.get(name);
		if (jd != null && jd.deps.size() > 0) {
			for (Dependency dep : (ArrayList<Dependency>) jd.deps) {
				dependencies.add(dep.job);
			}
		}
		
		return dependencies;
	}
	
	/**
	 * Names of jobs with a dependency on name; a job appears once for each such dependency.
	 */
	public static ArrayList getDependents(String name) {
		ArrayList dependents = new ArrayList();
		for (JobDef jd : (Collection<JobDef>) jobDefs.values()) {
			if (jd.deps.size() > 0) {
				for (Dependency dep : (ArrayList<Dependency>) jd.deps) {
					if (dep.job.equals(name)) {
						dependents.add(jd.name);
					}
				}
			}
		}
		
		return dependents;
	}
	
	public final synchronized boolean dependsOn(String name, String target) {
		// Cleared per call so names seen by an earlier query do not cut this walk short.
		visited.clear();
		
		return dependsOnRec(name, target);
	}
	
	// Walks the dependencies of name, looking for target; visited guards against cycles.
	private synchronized boolean dependsOnRec(String name, String target) {
		boolean dependant = false;
		// Reaching target counts, so dependsOn(x, x) is true at once.
		if (name.equals(target)) {
			dependant = true;
		} else if (!visited.contains(name)) {
			visited.add(name);

			JobDef jd = (JobDef) jobDefs.get(name);
			// A job not in the map ends that branch with false.
			if (jd != null && jd.deps.size() > 0) {

				int i = 0;
				// Stops at the first dependency that leads to target; for A on B and B on C,
				// dependsOn(A, C) goes A, B, C and returns true.
				while (i < jd.deps.size() && !dependant) {
					Dependency dep = (Dependency) jd.deps.get(i++);
					dependant |= dependsOnRec(dep.job, target);
				}
				
			}
		} 
		
		return dependant;
	}
	
	@Override
	public synchronized boolean hasObjectNamed(String name) {
		return jobDefs.containsKey(name);
	}
}
