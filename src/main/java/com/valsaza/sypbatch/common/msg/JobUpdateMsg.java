package com.valsaza.sypbatch.common.msg;

import com.valsaza.sypbatch.common.JobDef;

/**
 * Updates or renames a job definition; from the server, the change to apply (lodf, updf, dldf).
 */
public class JobUpdateMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String old_name;

	public JobDef jd;

	public JobUpdateMsg(String proc,String action,String old_name,JobDef jd){
		super(proc,action);
		this.old_name = old_name;
		this.jd = jd;
	}
}
