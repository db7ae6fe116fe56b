package com.valsaza.sypbatch.cache;

import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.NamedCollection;
import com.valsaza.sypbatch.common.msg.JDCData;
import com.valsaza.sypbatch.event.JobEntry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.logging.Logger;

/**
 * Job definitions keyed by name. Change actions arriving after a load are applied here and
 * reported to observers as a JobEntry.
 */
public class JobDefCache extends Observable implements NamedCollection {
	private static Logger logger = Logger.getLogger(JobDefCache.class.getName());
	/**
	 * Static, so every instance and the static helpers share one map, and each load replaces it
	 * for all of them.
	 */
	private static HashMap jobDefs = new HashMap();

	private ArrayList visited = new ArrayList();
	private Timestamp loadTime;

	public JobDefCache() {
		super();
	}

	public final void load(JDCData jdcData) {
		loadTime = new Timestamp(jdcData.getTime());
		jobDefs = jdcData.getData();
	}

	public final void onAction(String source, JobDef def, String type) {
		// load must run first, or loadTime is null. Only definitions created strictly after the
		// load time are applied. Unknown action types are ignored.
		if (def.created.after(loadTime)) {
			logger.info("Received job definition action: " + type);

			if (type.equals("lodf")) {
				addJobDef(def);
			} else if (type.equals("updf")) {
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

	/**
	 * Dependents are gathered before the old key is removed, and each one then gets its dependency
	 * renamed from oldName to the new name.
	 */
	private synchronized void updateJobDef(String oldName, JobDef jd) {
		ArrayList dependents = getDependents(oldName);

		jobDefs.remove(oldName);
		jobDefs.put(jd.name, jd);
		
		for (String dep : (ArrayList<String>) dependents) {
			((JobDef) jobDefs.get(dep)).updateDep(oldName, jd.name);
		}

		setChanged();
		// The old name travels with the event so observers can re-key their own entries.
		notifyObservers(new JobEntry(0, oldName, jd));
	}

	private synchronized void removeJobDef(String name) {
		jobDefs.remove(name);
		setChanged();
		// Removal carries only the name, wrapped in a new JobDef.
		notifyObservers(new JobEntry(1, new JobDef(name)));
	}

	/**
	 * The list is new, but it holds the cached JobDef objects themselves.
	 */
	public final synchronized ArrayList getJobDefs() {
		ArrayList jds = new ArrayList();
		jds.addAll(jobDefs.values());

		return jds;
	}

	public final synchronized boolean containsStreamId(Integer strmId) {
		boolean contains = false;
		Iterator i = jobDefs.values().iterator();
		while (i.hasNext() && !contains) {
			if (((JobDef) i.next()).strm_id.equals(strmId)) {
				contains = true;
			}
		}

		return contains;
	}

	/**
	 * A job matches when any non-empty term is a substring of its name, desc, comm or email_addr.
	 * Only desc may be null. A null or empty array gives an empty list.
	 */
	public final synchronized ArrayList search(String[] array) {
		ArrayList matches = new ArrayList();
		if (array != null && array.length > 0) {
			for (JobDef jd : (Collection<JobDef>) jobDefs.values()) {
				boolean found = false;
				int x = 0;
				// Stops at the first matching term, so each job is listed at most once.
				while (!found && x < array.length) {
					String str = array[x];
					str.toLowerCase();

					if (!str.equals("")) {
						if (jd.name.contains(str) || (jd.desc != null && jd.desc.contains(str))
								|| jd.comm.contains(str) || jd.email_addr.contains(str)) {
							found = true;
						}
					}

					x++;
				}

				if (found) {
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

		// Natural String order puts upper case first, e.g. "Zeta" before "alpha".
		Collections.sort(names, new JobNameComparator());

		return names;
	}
	
	/**
	 * Distinct machines in map iteration order, not sorted.
	 */
	public final synchronized ArrayList getMachines() {
		ArrayList machs = new ArrayList();
		for (JobDef jd : (Collection<JobDef>) jobDefs.values()) {
			if (!machs.contains(jd.mach)) {
				machs.add(jd.mach);
			}
		}
		
		return machs;
	}
	
	/**
	 * Unknown names give an empty list. Duplicates in deps are kept.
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
	 * A job is added once for each of its deps that names the target, so it can appear twice.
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
	
	/**
	 * True when target is name itself or can be reached through dependencies. visited is instance
	 * state, so it is cleared at the start of each call.
	 */
	public final synchronized boolean dependsOn(String name, String target) {
		visited.clear();
		
		return dependsOnRec(name, target);
	}
	
	// Walks the dependencies of name, looking for target; visited guards against cycles.
	private synchronized boolean dependsOnRec(String name, String target) {
		boolean dependant = false;
		if (name.equals(target)) {
			dependant = true;
		} else if (!visited.contains(name)) {
			visited.add(name);

			// Names with no definition are treated as having no dependencies.
			JobDef jd = (JobDef) jobDefs.get(name);
			if (jd != null && jd.deps.size() > 0) {

				int i = 0;
				while (i < jd.deps.size() && !dependant) {
					Dependency dep = (Dependency) jd.deps.get(i++);
					dependant |= dependsOnRec(dep.job, target);
				}
				
			}
		} 
		
		return dependant;
	}
	
	@Override
	public boolean hasObjectNamed(String name) {
		return jobDefs.containsKey(name);
	}
}
