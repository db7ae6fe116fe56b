package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.JobState;
import com.valsaza.sypbatch.common.msg.JSCData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.logging.Logger;

/**
 * Latest state per job name, as applied from updates newer than the load time.
 */
public final class JobStateCache extends Observable {
	private static Logger logger = Logger.getLogger("sypbatch.common.JobStateCache");
	private HashMap states = new HashMap();
	private Timestamp loadTime;

	public JobStateCache() {
		super();
	}

	public final void load(JSCData data) {
		loadTime = new Timestamp(data.time);
		states = data.states;
	}

	public final void onUpdate(JobState js) {
		// load must run first, or loadTime is null.
		if (js.created.after(loadTime)) {
			logger.info("Received job state update: job='" + js.name + "', state='" + js.state + "'");
			storeState(js);
		}
	}

	/**
	 * Never returns null. An unknown job gets a new JobState that is not stored.
	 */
	public final JobState getState(String jobName) {
		JobState state = (JobState) states.get(jobName);
		return (state == null) ? new JobState(jobName) : state;
	}

	private synchronized void storeState(JobState js) {
		// "DELE" drops the job, after which getState returns a new default state.
		if (js.state.equals("DELE")) {
			states.remove(js.name);
		} else {
			states.put(js.name, js);
			setChanged();
			notifyObservers(js);
		}
	}

	/**
	 * A live view of the map, not a copy.
	 */
	public final synchronized Collection getStates() {
		return states.values();
	}

	/**
	 * Exact match only. Gives an empty array when nothing matches.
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
