package com.valsaza.sypbatch.common.msg;

/**
 * Asks for the run history of a job.
 */
public class HistRequestMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String job;

	public HistRequestMsg(String proc,String action,String job){
		super(proc,action);
		this.job = job;
	}
}
