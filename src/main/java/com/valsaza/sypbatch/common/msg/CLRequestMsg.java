package com.valsaza.sypbatch.common.msg;

/**
 * A request from the GUI's command-line mode: any action on one job.
 */
public class CLRequestMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String job;

	public CLRequestMsg(String proc,String action,String job){
		super(proc,action);
		this.job = job;
	}
}
