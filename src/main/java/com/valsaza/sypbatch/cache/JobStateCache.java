/*
 * Keeps the latest state of each job, keyed by job name, where a job with no stored state reads as
 * a new default JobState. On the server, setState replaces the job's job_state row, updates the
 * map and broadcasts upst, or dlst for DELE, which drops both the row and the entry. A client
 * fills the map from a snapshot through load(JSCData) and replays updates through onUpdate, which
 * skips those not created after the snapshot time. Each stored change reaches observers as the
 * JobState itself.
 */
package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.JobState;
import com.valsaza.sypbatch.common.msg.JSCData;
import com.valsaza.sypbatch.common.msg.JobStateMsg;
import com.valsaza.sypbatch.server.JDBCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Properties;
import java.util.logging.Logger;

import rensalor.Broadcaster;

public final class JobStateCache extends Observable {
	private static Logger logger = Logger.getLogger("sypbatch.common.JobStateCache");
	/**
	 * Name to JobState; only jobs with a stored state are in it.
	 */
	private HashMap states = new HashMap();
	private Timestamp loadTime;

	// Server side only: the database, the sender name and the broadcaster of every change.
	private JDBCUtil.DBConnection dbConnection;
	private String proc;
	private Broadcaster broadcaster;

	public JobStateCache() {
		super();
	}

	public JobStateCache(JDBCUtil.DBConnection dbConnection, Properties props, String proc, Broadcaster broadcaster) {
		super();
		this.dbConnection = dbConnection;
		this.proc = proc;
		this.broadcaster = broadcaster;
	}

	/**
	 * Server side: reads the stored states. A job with none is REDY (see getState).
	 */
	public final synchronized void load() throws SQLException {
		HashMap loaded = new HashMap();
		Statement stmt = dbConnection.getConnection().createStatement();
		ResultSet rs = stmt.executeQuery("SELECT name, state, created, last_beg, last_end FROM job_state");
		while (rs.next()) {
			loaded.put(rs.getString(1), new JobState(rs.getString(1), rs.getString(2), rs.getTimestamp(3),
					rs.getTimestamp(4), rs.getTimestamp(5)));
		}
		stmt.close();
		states = loaded;
	}

	/**
	 * Server side: what a GUI loads at login.
	 */
	public final synchronized JSCData getSnapshot() {
		return new JSCData(System.currentTimeMillis(), new HashMap(states));
	}

	public final String getStateCode(String jobName) {
		// Goes through getState, so an unknown job gives the default state's code rather than
		// failing on a missing entry.
		return getState(jobName).state;
	}

	/**
	 * Server side: gives the job a new state created now. RUNN also sets last_beg, and SUCC, FAIL
	 * and DEAD set last_end, to the same time; DELE drops the stored state. Broadcasts it.
	 */
	public final synchronized void setState(String jobName, String code) throws SQLException {
		// The old state, or the default for an unknown job, supplies the last_beg and last_end
		// that this code does not reset.
		JobState old = getState(jobName);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		JobState js = new JobState(jobName, code, now, old.last_beg, old.last_end);
		// For example RUNN at 10:00 then SUCC at 10:05 leaves last_beg 10:00 and last_end 10:05;
		// any other code keeps both times.
		if (code.equals("RUNN")) {
			js.last_beg = now;
		} else if (code.equals("SUCC") || code.equals("FAIL") || code.equals("DEAD")) {
			js.last_end = now;
		}

		Connection conn = dbConnection.getConnection();
		// The row is deleted first in every case, so DELE just stops after it and any other code
		// inserts afresh.
		PreparedStatement ps = conn.prepareStatement("DELETE FROM job_state WHERE name = ?");
		ps.setString(1, jobName);
		ps.executeUpdate();
		ps.close();
		if (!code.equals("DELE")) {
			ps = conn.prepareStatement("INSERT INTO job_state (name, state, created, last_beg, last_end) VALUES (?, ?, ?, ?, ?)");
			ps.setString(1, jobName);
			ps.setString(2, code);
			ps.setTimestamp(3, js.created);
			ps.setTimestamp(4, js.last_beg);
			ps.setTimestamp(5, js.last_end);
			ps.executeUpdate();
			ps.close();
		}
		storeState(js);
		// storeState has already removed the entry for DELE; the message type follows the same
		// test.
		broadcaster.send(new JobStateMsg(proc, code.equals("DELE") ? "dlst" : "upst", js));
	}

	public final void load(JSCData data) {
		// Reads the snapshot's fields directly; updates created at or before this time are already
		// in it.
		loadTime = new Timestamp(data.time);
		states = data.states;
	}

	public final void onUpdate(JobState js) {
		if (js.created.after(loadTime)) {
			logger.info("Received job state update: job='" + js.name + "', state='" + js.state + "'");
			storeState(js);
		}
	}

	public final synchronized JobState getState(String jobName) {
		JobState state = (JobState) states.get(jobName);
		// A missing job gets a new JobState on each call, not stored in the map.
		return (state == null) ? new JobState(jobName) : state;
	}

	private synchronized void storeState(JobState js) {
		// "DELE" drops the job, after which getState returns a new default state. Observers hear
		// of both.
		if (js.state.equals("DELE")) {
			states.remove(js.name);
		} else {
			states.put(js.name, js);
		}
		setChanged();
		notifyObservers(js);
	}

	public final synchronized Collection getStates() {
		// The map's live values view, not a copy, so later changes show through it.
		return states.values();
	}

	/**
	 * Names of stored jobs whose state code equals state; a job known only by its default state is
	 * never listed.
	 */
	public final synchronized String[] getNamesByState(String state) {
		ArrayList al = new ArrayList();

		JobState js;
		for (Iterator i = states.values().iterator(); i.hasNext(); ) {
			js = (JobState) i.next();
			if (js.state.equals(state)) {
				al.add(js.name);
			}
		}

		String[] array = new String[al.size()];
		for (int x = 0; x < array.length; x++) {
			array[x] = (String) al.get(x);
		}

		return array;
	}
}
