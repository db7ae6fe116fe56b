package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.NamedCollection;
import com.valsaza.sypbatch.common.Stream;
import com.valsaza.sypbatch.common.msg.SCData;
import com.valsaza.sypbatch.event.JobStreamRef;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.logging.Logger;

/**
 * Streams indexed both by name and by id. Both maps hold the same objects and each change updates
 * both.
 */
public class StreamCache extends Observable implements NamedCollection {
	private static Logger logger = Logger.getLogger(StreamCache.class.getName());
	private HashMap byName = new HashMap();
	private HashMap byId = new HashMap();
	private Timestamp loadTime;

	public StreamCache() {
		super();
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
	public boolean hasObjectNamed(String name) {
		return byName.containsKey(name);
	}
}
