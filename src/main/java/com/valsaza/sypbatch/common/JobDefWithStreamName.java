/*
 * A deep copy of a JobDef that also carries a stream name, which stays null when only the job is
 * given.
 */
package com.valsaza.sypbatch.common;

import java.io.Serializable;

public class JobDefWithStreamName extends JobDef implements Serializable {

	private static final long serialVersionUID = 1111L;
	
	public String strm;

    public JobDefWithStreamName(JobDef jobdef) {
    
        super(jobdef);

        this.strm = null;
    }

    public JobDefWithStreamName(JobDef jobdef, String strm) {

        super(jobdef);
        
        this.strm = strm;
    }
}
