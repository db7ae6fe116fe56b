package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.BatchDate;
import com.valsaza.sypbatch.common.msg.BDCData;
import com.valsaza.sypbatch.event.Vacant;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Observable;
import java.util.logging.Logger;

/**
 * Batch dates keyed by name. Every applied change notifies observers with a new Vacant.
 */
public class BatchDateCache extends Observable {
	private static Logger logger = Logger.getLogger(BatchDateCache.class.getName());
	private static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd");

	private HashMap dates = new HashMap();
	private Timestamp loadTime;

	public final void load(BDCData data) {
		loadTime = new Timestamp(data.getTime());
		dates = data.getData();
	}

	public final void onAction(String source, BatchDate dateRef, String type) {
		// load must run first. Dates updated at or before the load time are ignored.
		if (dateRef.updated.after(loadTime)) {
			if (type.equals("adbd")) {
				addDate(dateRef);
			} else if (type.equals("upbd")) {
				updateDate(source, dateRef);
			} else if (type.equals("dlbd")) {
				// Deletion is keyed by source, not by dateRef.name.
				removeDate(source);
			} else if (type.equals("rlbd")) {
				roll(dateRef);
			}
		}
	}

	private synchronized void addDate(BatchDate dateRef) {
		dates.put(dateRef.name, dateRef);
		setChanged();
		notifyObservers(new Vacant());
	}

	/**
	 * Unknown source names are ignored without notifying observers. A change of name moves the
	 * entry to the new key.
	 */
	private synchronized void updateDate(String source, BatchDate dateRef) {
		BatchDate bd = (BatchDate) dates.get(source);
		if (bd != null) {
			bd.update(dateRef);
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

	/**
	 * The lookup uses dateRef.name, and a missing entry is ignored.
	 */
	private synchronized void roll(BatchDate dateRef) {
		BatchDate bd = (BatchDate) dates.get(dateRef.name);
		if (bd != null) {
			bd.roll();
			setChanged();
			notifyObservers(new Vacant());
		}
	}
}
