package com.valsaza.sypbatch.common.msg;

/**
 * The job states a GUI gets at login.
 */
public class JobStateCacheInitMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public JSCData data;

	public JobStateCacheInitMsg(String proc,String action,JSCData data){
		super(proc,action);
		this.data = data;
	}
}
