/*
 * Describes one job: its name, stream id, command, machine, a seven-slot days array, start time,
 * delay and limit values, calendar name and a list of Dependency entries. The full-field
 * constructor turns null name, desc, mach, comm, start_time, gui_class and cli_class into empty
 * strings. The copy constructor makes a deep copy, and the name-only constructor keeps the field
 * defaults. updateDep retargets dependencies by job name, and hasSameSchedule compares only the
 * days flags.
 */
package com.valsaza.sypbatch.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class JobDef implements NamedObject, Serializable {

	private static final long serialVersionUID = 1111L;

	/**
	 * Length of the days array that the field initializer creates.
	 */
	public static final int NUM_DAYS = 7;
    public static final int MAX_DEPS = 6;

	public String name = "";
    public Integer strm_id = null;
    public String desc = "";
    public String mach = "";
    public String comm = "";
    public boolean[] days = new boolean[NUM_DAYS];
    public String start_time = "00:00";
    public int max_delay = 1440;
    public int limit = 30;
    public boolean on_demand = true;
    public String hol_name = "";
    public String email_addr = "";
    public String gui_class = "";
    public String cli_class = "";
    public ArrayList deps = new ArrayList();
    public Timestamp created = new Timestamp(System.currentTimeMillis());

    public JobDef(String name,
                  Integer strm_id,
                  String desc,
                  String mach,
                  String comm,
                  boolean[] days,
                  String start_time,
                  int max_delay,
                  int limit,
                  boolean on_demand,
                  String hol_name,
                  String email_addr,
                  String gui_class,
                  String cli_class,
                  ArrayList deps,
                  Timestamp created) {

        this.name = name == null ? "" : name;
        
        this.strm_id = strm_id;

        this.desc = desc == null ? "" : desc;

        this.mach = mach == null ? "" : mach;
		
		this.comm = comm == null ? "" : comm;

        // days, deps and created are stored by reference, so the caller's array and list stay
        // shared with this job.
        this.days = days;

		// A non-null start_time is cut to its first five characters, so "08:30:00" becomes
		// "08:30"; a shorter string throws StringIndexOutOfBoundsException, and null gives ""
		// rather than "00:00".
		this.start_time = (start_time == null ? "" : start_time.substring(0, 5));

        this.max_delay = max_delay;

        this.limit = limit;

		this.on_demand = on_demand;

        // hol_name and email_addr are kept as passed and may be null.
        this.hol_name = hol_name;

        this.email_addr = email_addr;

		this.gui_class = gui_class == null ? "" : gui_class;

		this.cli_class = cli_class == null ? "" : cli_class;

        this.deps = deps;

        this.created = created;
    }

    /**
     * Deep copy: strings, the days array, each Dependency and created are all duplicated; a null
     * hol_name, email_addr or days stays null. strm_id must not be null here.
     */
    public JobDef(JobDef jobdef) {
    
        this.name = new String(jobdef.name);

        this.strm_id = new Integer(jobdef.strm_id.intValue());

        this.desc = new String(jobdef.desc);

        this.mach = new String(jobdef.mach);
		
		this.comm = new String(jobdef.comm);

        this.days = jobdef.days == null ? null : jobdef.days.clone();

		// start_time must be at least five characters long here, or substring throws.
		this.start_time = new String(jobdef.start_time.substring(0, 5));

        this.max_delay = jobdef.max_delay;

        this.limit = jobdef.limit;

        this.on_demand = jobdef.on_demand;

        this.hol_name = jobdef.hol_name == null ? null : new String(jobdef.hol_name);

        this.email_addr = jobdef.email_addr == null ? null : new String(jobdef.email_addr);

		this.gui_class = new String(jobdef.gui_class);

		this.cli_class = new String(jobdef.cli_class);

        this.deps = new ArrayList();
        Iterator iterator = jobdef.deps.iterator();
        while (iterator.hasNext()) {
            // Each entry is cast to Dependency and rebuilt through its copy constructor, so
            // changes made by updateDep on the copy do not reach the source.
            this.deps.add(new Dependency((Dependency) iterator.next()));
        }
     
        this.created = (Timestamp) jobdef.created.clone();
    }

    /**
     * Every field other than name keeps its initializer value: empty strings, start "00:00",
     * max_delay 1440, limit 30, on_demand true, no deps, the current time and a null strm_id. The
     * loop sets every days flag to false.
     */
    public JobDef(String name) {
        
        this.name = name;

        for (int i = 0; i < this.days.length; i++) {
            
            this.days[i] = false;
        }
    }

    /**
     * Changes every dependency whose job equals job_srch to point at job_name, in place. A
     * Dependency with a null job throws NullPointerException.
     */
    public void updateDep(String job_srch, String job_name) {

        Dependency dep;
        Iterator iterator = this.deps.iterator();
        while(iterator.hasNext()) {
                    
            if ((dep = (Dependency) iterator.next()).job.equals(job_srch)) {
                    
                dep.job = job_name;
            }
        }
    }

    /**
     * Start time and other fields are ignored, and the loop stops at the first mismatch. For
     * example, flags that differ only at index 3 end the loop after i = 3 with false.
     * candidate.days must be at least as long as this.days.
     */
    public boolean hasSameSchedule(JobDef candidate) {

        boolean result = true;
        for (int i = 0; result && i < this.days.length; i++) {
            
            result = this.days[i] == candidate.days[i];
        }

        return result;
    }

    public String getName() { return this.name; }
}
