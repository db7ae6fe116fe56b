/*
 * Keeps the batch dates in memory, keyed by name, for two roles. On the server, load fills the map
 * from the batch_date table, and insertDate, changeDate and deleteDate write the table first, then
 * the map, then broadcast a message naming the change. A client instead starts from getSnapshot's
 * copy through load(BDCData) and replays broadcasts through onAction, which skips any whose stamp
 * is not after the snapshot time. Each change to the map, on either side, calls setChanged before
 * notifyObservers, since Observable sends nothing without it.
 */
package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.BatchDate;
import com.valsaza.sypbatch.common.msg.BDCData;
import com.valsaza.sypbatch.common.msg.BatchDateMsg;
import com.valsaza.sypbatch.event.Vacant;
import com.valsaza.sypbatch.server.JDBCUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Properties;
import java.util.logging.Logger;

import rensalor.Broadcaster;

public class BatchDateCache extends Observable {
	private static Logger logger = Logger.getLogger(BatchDateCache.class.getName());
	private static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Name to BatchDate; load and load(BDCData) replace the whole map rather than clearing it.
	 */
	private HashMap dates = new HashMap();
	/**
	 * Client side: the snapshot time from load(BDCData), against which onAction checks each
	 * message's updated stamp.
	 */
	private Timestamp loadTime;

	// Server side only: the database, the sender name and the broadcaster of every change.
	private JDBCUtil.DBConnection dbConnection;
	private String proc;
	private Broadcaster broadcaster;

	public BatchDateCache() {
		super();
	}

	public BatchDateCache(JDBCUtil.DBConnection dbConnection, Properties props, String proc, Broadcaster broadcaster) {
		super();
		this.dbConnection = dbConnection;
		this.proc = proc;
		this.broadcaster = broadcaster;
	}

	/**
	 * Server side: reads every batch date from the database.
	 */
	public final synchronized void load() throws SQLException {
		// Filled apart and swapped in at the end, so an SQLException while reading leaves the old
		// map in place.
		HashMap loaded = new HashMap();
		Statement stmt = dbConnection.getConnection().createStatement();
		ResultSet rs = stmt.executeQuery("SELECT name, bdate, memo, updated FROM batch_date");
		while (rs.next()) {
			loaded.put(rs.getString(1), new BatchDate(rs.getString(1), new Date(rs.getTimestamp(2).getTime()),
					rs.getString(3), rs.getTimestamp(4)));
		}
		stmt.close();
		dates = loaded;
	}

	/**
	 * Server side: what a GUI loads at login.
	 */
	public final synchronized BDCData getSnapshot() {
		// The map is copied, not the BatchDate objects in it; the time is what a client keeps as
		// loadTime.
		return new BDCData(System.currentTimeMillis(), new HashMap(dates));
	}

	/**
	 * Server side: adds the date, stamped now, and broadcasts it (adbd).
	 */
	public final synchronized void insertDate(BatchDate dateRef) throws SQLException {
		// Stamped before the insert so the row, the cache and the message carry the same time,
		// which clients compare with their load time.
		dateRef.updated = new Timestamp(System.currentTimeMillis());
		PreparedStatement ps = dbConnection.getConnection().prepareStatement(
				"INSERT INTO batch_date (name, bdate, memo, updated) VALUES (?, ?, ?, ?)");
		ps.setString(1, dateRef.name);
		ps.setTimestamp(2, new Timestamp(dateRef.date.getTime()));
		ps.setString(3, dateRef.memo);
		ps.setTimestamp(4, dateRef.updated);
		ps.executeUpdate();
		ps.close();
		addDate(dateRef);
		broadcaster.send(new BatchDateMsg(proc, "adbd", dateRef.name, dateRef));
	}

	/**
	 * Server side: replaces the date named source by dateRef, stamped now, and broadcasts it
	 * (upbd).
	 */
	public final synchronized void changeDate(String source, BatchDate dateRef) throws SQLException {
		dateRef.updated = new Timestamp(System.currentTimeMillis());
		PreparedStatement ps = dbConnection.getConnection().prepareStatement(
				"UPDATE batch_date SET name = ?, bdate = ?, memo = ?, updated = ? WHERE name = ?");
		ps.setString(1, dateRef.name);
		ps.setTimestamp(2, new Timestamp(dateRef.date.getTime()));
		ps.setString(3, dateRef.memo);
		ps.setTimestamp(4, dateRef.updated);
		ps.setString(5, source);
		ps.executeUpdate();
		ps.close();
		// updateDate changes the cached object in place; the message carries source so a client
		// can find the entry under its former name.
		updateDate(source, dateRef);
		broadcaster.send(new BatchDateMsg(proc, "upbd", source, dateRef));
	}

	/**
	 * Server side: deletes the date named source and broadcasts dlbd with dateRef, stamped now.
	 */
	public final synchronized void deleteDate(String source, BatchDate dateRef) throws SQLException {
		// dateRef is only sent in the message; its new stamp lets clients' onAction accept the
		// delete.
		dateRef.updated = new Timestamp(System.currentTimeMillis());
		PreparedStatement ps = dbConnection.getConnection().prepareStatement("DELETE FROM batch_date WHERE name = ?");
		ps.setString(1, source);
		ps.executeUpdate();
		ps.close();
		removeDate(source);
		broadcaster.send(new BatchDateMsg(proc, "dlbd", source, dateRef));
	}

	public final void load(BDCData data) {
		// Messages stamped at or before this time are taken to be in the snapshot already.
		loadTime = new Timestamp(data.getTime());
		dates = data.getData();
	}

	public final void onAction(String source, BatchDate dateRef, String type) {
		// For example, with a snapshot at 10:00:00.000, an upbd stamped 10:00:00.500 is applied
		// and one stamped 09:59:59.900 is dropped.
		if (dateRef.updated.after(loadTime)) {
			if (type.equals("adbd")) {
				addDate(dateRef);
			} else if (type.equals("upbd")) {
				updateDate(source, dateRef);
			} else if (type.equals("dlbd")) {
				removeDate(source);
			} else if (type.equals("rlbd")) {
				// rlbd is only handled here; no method of this class sends it.
				roll(dateRef);
			}
		}
	}

	private synchronized void addDate(BatchDate dateRef) {
		dates.put(dateRef.name, dateRef);
		setChanged();
		notifyObservers(new Vacant());
	}

	private synchronized void updateDate(String source, BatchDate dateRef) {
		BatchDate bd = (BatchDate) dates.get(source);
		// An unknown source changes nothing and notifies no one.
		if (bd != null) {
			bd.update(dateRef);
			// On a rename the old key is dropped and dateRef, not the updated old object, goes in
			// under the new name.
			if (!source.equals(dateRef.name)) {
				dates.remove(source);
				dates.put(dateRef.name, dateRef);
			}
			setChanged();
			notifyObservers(new Vacant());
		}
	}

	private synchronized void removeDate(String name) {
		dates.remove(name);
		setChanged();
		notifyObservers(new Vacant());
	}

	private synchronized void roll(BatchDate dateRef) {
		// The date is found by dateRef's name, and only the cached object is rolled.
		BatchDate bd = (BatchDate) dates.get(dateRef.name);
		if (bd != null) {
			bd.roll();
			setChanged();
			notifyObservers(new Vacant());
		}
	}
}
