package com.valsaza.sypbatch.common.msg;

import java.sql.Timestamp;

/**
 * Asks for one log (stderr, stdout or oserr) of the run of a job that ended in a state at a time.
 */
public class LogRequestMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String job;

	public String type;

	public String state;

	public Timestamp ts;

	public LogRequestMsg(String proc,String action,String job,String type,String state,Timestamp ts){
		super(proc,action);
		this.job = job;
		this.type = type;
		this.state = state;
		this.ts = ts;
	}
}
