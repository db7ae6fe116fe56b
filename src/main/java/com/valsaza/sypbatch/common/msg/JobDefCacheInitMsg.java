package com.valsaza.sypbatch.common.msg;

/**
 * The job definitions a GUI gets at login.
 */
public class JobDefCacheInitMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public JDCData data;

	public JobDefCacheInitMsg(String proc,String action,JDCData data){
		super(proc,action);
		this.data = data;
	}
}
