package com.valsaza.sypbatch.common.msg;

import com.valsaza.sypbatch.common.JobDef;

/**
 * Loads (load) or deletes (dele) a job definition.
 */
public class JobDefMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public JobDef jd;

	public JobDefMsg(String proc,String action,JobDef jd){
		super(proc,action);
		this.jd = jd;
	}
}
