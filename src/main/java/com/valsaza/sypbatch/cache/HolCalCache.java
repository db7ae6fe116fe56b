package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.HolCal;
import com.valsaza.sypbatch.common.NamedCollection;
import com.valsaza.sypbatch.common.msg.HCCData;
import com.valsaza.sypbatch.event.Reserved;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Observable;
import java.util.logging.Logger;

/**
 * Holiday calendars keyed by name. Every applied change notifies observers with a new Reserved.
 */
public class HolCalCache extends Observable implements NamedCollection {
	private static Logger logger = Logger.getLogger(HolCalCache.class.getName());
	private HashMap cals = new HashMap();
	private Timestamp loadTime;

	public HolCalCache() {
		super();
	}

	public final void load(HCCData data) {
		loadTime = new Timestamp(data.getTime());
		cals = data.getData();
	}

	public final void onAction(HolCal cal, String action) {
		// load must run first. Calendars created at or before the load time are ignored.
		if (cal.created.after(loadTime)) {
			if (action.equals("dlhc")) {
				removeCal(cal.name);
			} else if (action.equals("uphc")) {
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
	 * Returns a new HolCal built from the cached one, or null for an unknown name.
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

		// Sorted in natural String order, with upper case before lower case.
		Collections.sort(names, new CalNameComparator());

		return names;
	}
	
	@Override
	public boolean hasObjectNamed(String name) {
		return cals.containsKey(name);
	}
}
