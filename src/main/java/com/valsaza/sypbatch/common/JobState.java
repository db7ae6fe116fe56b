/*
 * Records a job's name, state string, creation time and last begin and end times.
 */
package com.valsaza.sypbatch.common;

import java.io.Serializable;
import java.sql.Timestamp;

public class JobState implements Serializable {

	private static final long serialVersionUID = 1111L;
	
	public String name;
    public String state;
    public Timestamp created;
    public Timestamp last_beg;
    public Timestamp last_end;

    public JobState(String name, String state, Timestamp created) {

        // The last begin and end times default to Timestamp 0, the epoch.
        this(name, state, created, new Timestamp(0L), new Timestamp(0L));
    }

    public JobState(String name) {

        // A state built from a name alone starts as "REDY" (the value of State.REDY), with its
        // creation time also at the epoch.
        this(name, "REDY", new Timestamp(0L));
    }

    public JobState(String name, String state, Timestamp created, Timestamp last_beg, Timestamp last_end) {

        this.name = name;
        this.state = state;
        this.created = created;
        this.last_beg = last_beg;
        this.last_end = last_end;
    }
}
