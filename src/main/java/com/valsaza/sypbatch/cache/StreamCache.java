package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.NamedCollection;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.StreamWithParentName;
import com.valsaza.sypbatch.common.msg.SCData;
import com.valsaza.sypbatch.common.msg.StreamMsg;
import com.valsaza.sypbatch.event.JobStreamRef;
import com.valsaza.sypbatch.server.JDBCUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Properties;
import java.util.logging.Logger;

import rensalor.Broadcaster;

/**
 * Streams indexed both by name and by id. Both maps hold the same objects and each change updates
 * both.
 */
public class StreamCache extends Observable implements NamedCollection {
	private static Logger logger = Logger.getLogger(StreamCache.class.getName());
	private HashMap byName = new HashMap();
	private HashMap byId = new HashMap();
	private Timestamp loadTime;

	// Server side only: the database, the sender name, the broadcaster of every change and the
	// procedures of the counter that gives new streams their id.
	private JDBCUtil.DBConnection dbConnection;
	private String proc;
	private Broadcaster broadcaster;
	private JDBCUtil.StoredProc getMaxStreamId;
	private JDBCUtil.StoredProc updateStreamCounter;

	public StreamCache() {
		super();
	}

	public StreamCache(JDBCUtil.DBConnection dbConnection, Properties props, String proc, Broadcaster broadcaster)
			throws SQLException {
		super();
		this.dbConnection = dbConnection;
		this.proc = proc;
		this.broadcaster = broadcaster;
		getMaxStreamId = JDBCUtil.StoredProc.prepare(dbConnection, props.getProperty("db.user") + ".get_max_stream_id",
				null, true);
		ArrayList counterIds = new ArrayList();
		counterIds.add("id_");
		updateStreamCounter = JDBCUtil.StoredProc.prepare(dbConnection,
				props.getProperty("db.user") + ".update_stream_counter", counterIds, false);
	}

	/**
	 * Server side: reads every stream, the root ALL included, from the database.
	 */
	public final synchronized void load() throws SQLException {
		byId = new HashMap();
		byName = new HashMap();
		Statement stmt = dbConnection.getConnection().createStatement();
		ResultSet rs = stmt.executeQuery("SELECT id, name, parent_id, updated FROM stream");
		while (rs.next()) {
			Stream stream = new Stream((Integer) rs.getObject(1), rs.getString(2), (Integer) rs.getObject(3),
					rs.getTimestamp(4));
			byId.put(stream.id, stream);
			byName.put(stream.name, stream);
		}
		stmt.close();
	}

	/**
	 * Server side: what a GUI loads at login, keyed by id as load(SCData) reads it.
	 */
	public final synchronized SCData getSnapshot() {
		return new SCData(System.currentTimeMillis(), new HashMap(byId));
	}

	/**
	 * Server side: every stream as a StreamWithParentName (parent null for the root), keyed by
	 * name, for a job data export.
	 */
	public final synchronized SCData getExportData() {
		HashMap data = new HashMap();
		for (Stream stream : (Collection<Stream>) byId.values()) {
			Stream parent = (Stream) byId.get(stream.parent_id);
			data.put(stream.name, new StreamWithParentName(stream, parent == null ? null : parent.name));
		}
		return new SCData(System.currentTimeMillis(), data);
	}

	/**
	 * Server side: gives the stream the next id of the counter, stamps it now, stores and
	 * broadcasts it (asnd).
	 */
	public final synchronized void insertStream(Stream str) throws SQLException {
		getMaxStreamId.clear();
		getMaxStreamId.execute(new HashMap());
		ResultSet rs = getMaxStreamId.getResultSet();
		rs.next();
		str.id = new Integer(rs.getInt("max_id") + 1);
		HashMap ids = new HashMap();
		ids.put("id_", str.id);
		updateStreamCounter.execute(ids);

		str.updated = new Timestamp(System.currentTimeMillis());
		PreparedStatement ps = dbConnection.getConnection().prepareStatement(
				"INSERT INTO stream (id, name, parent_id, updated) VALUES (?, ?, ?, ?)");
		ps.setInt(1, str.id.intValue());
		ps.setString(2, str.name);
		ps.setObject(3, str.parent_id, Types.INTEGER);
		ps.setTimestamp(4, str.updated);
		ps.executeUpdate();
		ps.close();
		addStream(str);
		broadcaster.send(new StreamMsg(proc, "asnd", str));
	}

	/**
	 * Server side: renames or moves the stream of str's id, stamped now, and broadcasts it (upds).
	 */
	public final synchronized void changeStream(Stream str) throws SQLException {
		str.updated = new Timestamp(System.currentTimeMillis());
		PreparedStatement ps = dbConnection.getConnection().prepareStatement(
				"UPDATE stream SET name = ?, parent_id = ?, updated = ? WHERE id = ?");
		ps.setString(1, str.name);
		ps.setObject(2, str.parent_id, Types.INTEGER);
		ps.setTimestamp(3, str.updated);
		ps.setObject(4, str.id, Types.INTEGER);
		ps.executeUpdate();
		ps.close();
		updateStream(str);
		broadcaster.send(new StreamMsg(proc, "upds", str));
	}

	/**
	 * Server side: deletes the stream of str's id and broadcasts str, stamped now (dels).
	 */
	public final synchronized void deleteStream(Stream str) throws SQLException {
		str.updated = new Timestamp(System.currentTimeMillis());
		PreparedStatement ps = dbConnection.getConnection().prepareStatement("DELETE FROM stream WHERE id = ?");
		ps.setObject(1, str.id, Types.INTEGER);
		ps.executeUpdate();
		ps.close();
		removeStream(str);
		broadcaster.send(new StreamMsg(proc, "dels", str));
	}

	/**
	 * byName is rebuilt from the loaded byId values, so both point at the same Stream objects.
	 */
	public final void load(SCData data) {
		loadTime = new Timestamp(data.getTime());
		byId = data.getData();
		byName = new HashMap();
		for (Stream stream : (Collection<Stream>) byId.values()) {
			byName.put(stream.name, stream);
		}
	}

	public final void onAction(Stream str, String action) {
		// load must run first. Streams updated at or before the load time are ignored.
		if (str.updated.after(loadTime)) {
			if (action.equals("asnd")) {
				addStream(str);
			} else if (action.equals("upds")) {
				updateStream(str);
			} else if (action.equals("dels")) {
				removeStream(str);
			}
		}
	}

	private synchronized void addStream(Stream str) {
		byName.put(str.name, str);
		byId.put(str.id, str);
		setChanged();
		notifyObservers(new JobStreamRef(0, str));
	}

	/**
	 * Changes the cached object in place, so anything holding a reference to it sees the new name.
	 * The old name key is dropped before the new one goes in, so a rename leaves no stale entry.
	 * Unknown ids are ignored without notifying observers.
	 */
	private synchronized void updateStream(Stream str) {
		Stream old = (Stream) byId.get(str.id);
		if (old != null) {
			byName.remove(old.getName());
			old.name = str.name;
			old.parent_id = str.parent_id;
			old.updated = str.updated;

			byName.put(old.name, old);
			setChanged();
			notifyObservers(new JobStreamRef(1, old));
		}
	}

	/**
	 * Keys come from the incoming stream, not from the cached copy.
	 */
	private synchronized void removeStream(Stream str) {
		byName.remove(str.name);
		byId.remove(str.id);
		setChanged();
		notifyObservers(new JobStreamRef(2, str));
	}

	public final synchronized Stream getStream(String name) {
		return (Stream) byName.get(name);
	}

	public final synchronized Stream getStreamById(Integer id) {
		return (Stream) byId.get(id);
	}

	/**
	 * A live view of byName, not a copy.
	 */
	public final synchronized Collection getStreams() {
		return byName.values();
	}

	public final synchronized boolean hasChildren(String name) {
		boolean has = false;
		// name must exist, and every stream's parent_id must be non-null.
		Integer parentId = ((Stream) byName.get(name)).id;

		Iterator i = byName.values().iterator();
		while (!has && i.hasNext()) {
			Stream str = (Stream) i.next();
			if (str.parent_id.equals(parentId)) {
				has = true;
			}
		}

		return has;
	}

	@Override
	public synchronized boolean hasObjectNamed(String name) {
		return byName.containsKey(name);
	}
}
