package com.valsaza.sypbatch.common.msg;

/**
 * The batch dates a GUI gets at login.
 */
public class BatchDateCacheInitMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public BDCData data;

	public BatchDateCacheInitMsg(String proc,String action,BDCData data){
		super(proc,action);
		this.data = data;
	}
}
