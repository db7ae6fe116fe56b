package com.valsaza.sypbatch.common.msg;

/**
 * Asks the server to start or kill a job (strt, kill) or, from the scheduler, to pend one.
 */
public class CommRequestMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String job;

	public CommRequestMsg(String proc,String action,String job){
		super(proc,action);
		this.job = job;
	}
}
