package com.valsaza.sypbatch.common.msg;

import com.valsaza.sypbatch.common.JobState;

/**
 * A job's new state, sent by the server to the GUIs.
 */
public class JobStateMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public JobState js;

	public JobStateMsg(String proc,String action,JobState js){
		super(proc,action);
		this.js = js;
	}
}
