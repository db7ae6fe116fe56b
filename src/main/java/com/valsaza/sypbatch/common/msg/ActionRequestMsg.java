package com.valsaza.sypbatch.common.msg;

/**
 * Asks the server to change a job's state by hand (pend, succ, fail, susp, unsu, deac, reac, rset, dele).
 */
public class ActionRequestMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String job;

	public ActionRequestMsg(String proc,String action,String job){
		super(proc,action);
		this.job = job;
	}
}
