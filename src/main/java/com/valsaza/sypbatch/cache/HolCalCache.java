/*
 * Keeps holiday calendars in memory, keyed by name, each a HolCal holding a list of SimpleDate
 * days. On the server, load reads the hol_cal and hol_day tables, while saveCal and deleteCal
 * rewrite those tables, then the map, then broadcast uphc or dlhc. A client fills the map from a
 * snapshot through load(HCCData) and replays broadcasts through onAction, dropping those whose
 * created stamp is not after the snapshot time. Changes notify observers with a Reserved event,
 * and getCopy, getNames and hasObjectNamed answer lookups from the map.
 */
package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.HolCal;
import com.valsaza.sypbatch.common.NamedCollection;
import com.valsaza.sypbatch.common.SimpleDate;
import com.valsaza.sypbatch.common.msg.HCCData;
import com.valsaza.sypbatch.common.msg.HolCalMsg;
import com.valsaza.sypbatch.event.Reserved;
import com.valsaza.sypbatch.server.JDBCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Observable;
import java.util.Properties;
import java.util.logging.Logger;

import rensalor.Broadcaster;

public class HolCalCache extends Observable implements NamedCollection {
	private static Logger logger = Logger.getLogger(HolCalCache.class.getName());
	private HashMap cals = new HashMap();
	private Timestamp loadTime;

	// Server side only: the database, the sender name and the broadcaster of every change.
	private JDBCUtil.DBConnection dbConnection;
	private String proc;
	private Broadcaster broadcaster;

	public HolCalCache() {
		super();
	}

	public HolCalCache(JDBCUtil.DBConnection dbConnection, Properties props, String proc, Broadcaster broadcaster) {
		super();
		this.dbConnection = dbConnection;
		this.proc = proc;
		this.broadcaster = broadcaster;
	}

	/**
	 * Server side: reads every calendar with its days from the database.
	 */
	public final synchronized void load() throws SQLException {
		HashMap loaded = new HashMap();
		Statement stmt = dbConnection.getConnection().createStatement();
		// Calendars are read before days so each day row finds its calendar by name in loaded.
		ResultSet rs = stmt.executeQuery("SELECT name, created FROM hol_cal");
		while (rs.next()) {
			loaded.put(rs.getString(1), new HolCal(rs.getString(1), new ArrayList(), rs.getTimestamp(2)));
		}
		rs.close();
		// The statement is reused, so the first result set is closed above before this query.
		rs = stmt.executeQuery("SELECT name, yr, mon, dom FROM hol_day");
		while (rs.next()) {
			((HolCal) loaded.get(rs.getString(1))).days.add(new SimpleDate(rs.getInt(2), rs.getInt(3), rs.getInt(4)));
		}
		stmt.close();
		// Swapped in only after both queries succeed, so a failure leaves the old calendars
		// cached.
		cals = loaded;
	}

	/**
	 * Server side: what a GUI loads at login, also the calendars of a job data export.
	 */
	public final synchronized HCCData getSnapshot() {
		return new HCCData(System.currentTimeMillis(), new HashMap(cals));
	}

	/**
	 * Server side: adds the calendar or replaces the one of the same name, stamped now, and
	 * broadcasts it (uphc).
	 */
	public final synchronized void saveCal(HolCal cal) throws SQLException {
		// Stamped first so the row and the broadcast share the time clients compare with their
		// load time.
		cal.created = new Timestamp(System.currentTimeMillis());
		// A save replaces: both tables lose the old rows of this name, then the calendar and each
		// of its days are inserted again.
		deleteRows(cal.name);
		Connection conn = dbConnection.getConnection();
		PreparedStatement ps = conn.prepareStatement("INSERT INTO hol_cal (name, created) VALUES (?, ?)");
		ps.setString(1, cal.name);
		ps.setTimestamp(2, cal.created);
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement("INSERT INTO hol_day (name, yr, mon, dom) VALUES (?, ?, ?, ?)");
		for (SimpleDate day : (ArrayList<SimpleDate>) cal.days) {
			ps.setString(1, cal.name);
			ps.setInt(2, day.getYear());
			ps.setInt(3, day.getMonth());
			ps.setInt(4, day.getDOM());
			// One insert per day, so a calendar with no days leaves only its hol_cal row.
			ps.executeUpdate();
		}
		ps.close();
		addCal(cal);
		broadcaster.send(new HolCalMsg(proc, "uphc", cal));
	}

	/**
	 * Server side: deletes the calendar and broadcasts dlhc with a new HolCal of that name.
	 */
	public final synchronized void deleteCal(String name) throws SQLException {
		deleteRows(name);
		removeCal(name);
		broadcaster.send(new HolCalMsg(proc, "dlhc", new HolCal(name)));
	}

	private void deleteRows(String name) throws SQLException {
		Connection conn = dbConnection.getConnection();
		PreparedStatement ps = conn.prepareStatement("DELETE FROM hol_cal WHERE name = ?");
		ps.setString(1, name);
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement("DELETE FROM hol_day WHERE name = ?");
		ps.setString(1, name);
		ps.executeUpdate();
		ps.close();
	}

	public final void load(HCCData data) {
		loadTime = new Timestamp(data.getTime());
		cals = data.getData();
	}

	public final void onAction(HolCal cal, String action) {
		// A message at or before the snapshot time is taken to be in the snapshot already.
		if (cal.created.after(loadTime)) {
			if (action.equals("dlhc")) {
				removeCal(cal.name);
			} else if (action.equals("uphc")) {
				// uphc both adds a new calendar and replaces an existing one of the same name.
				addCal(cal);
			}
		}
	}

	private synchronized void removeCal(String name) {
		cals.remove(name);

		setChanged();
		notifyObservers(new Reserved());
	}
	
	private synchronized void addCal(HolCal cal) {
		cals.put(cal.name, cal);
		setChanged();
		notifyObservers(new Reserved());
	}

	/**
	 * Returns null for an unknown name, otherwise a new HolCal built by HolCal's copy constructor,
	 * so callers edit it without touching the cached one.
	 */
	public final HolCal getCopy(String name) {
		HolCal copy = null;
		HolCal cal = (HolCal) cals.get(name);
		if (cal != null) {
			copy = new HolCal(cal);
		}
		
		return copy;
	}

	public final synchronized ArrayList getNames() {
		ArrayList names = new ArrayList();
		for (HolCal cal : (Collection<HolCal>) cals.values()) {
			names.add(cal.name);
		}

		// String.compareTo order puts upper case first, so "Zeta" sorts before "alpha".
		Collections.sort(names, new CalNameComparator());

		return names;
	}
	
	@Override
	public boolean hasObjectNamed(String name) {
		return cals.containsKey(name);
	}
}
