/*
 * Carries one run's log text back to the GUI, together with the job, log type, end state and time
 * that the LogRequestMsg asked for.
 */
package com.valsaza.sypbatch.common.msg;

import java.sql.Timestamp;

/**
 * The log a LogRequestMsg asked for.
 */
public class LogReplyMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String job;

	public String type;

	public String state;

	public Timestamp ts;

	public String log;

	public LogReplyMsg(String proc,String action,String job,String type,String state,Timestamp ts,String log){
		super(proc,action);
		this.job = job;
		this.type = type;
		this.state = state;
		this.ts = ts;
		this.log = log;
	}
}
