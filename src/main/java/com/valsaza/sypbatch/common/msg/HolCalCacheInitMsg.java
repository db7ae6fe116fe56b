package com.valsaza.sypbatch.common.msg;

/**
 * The holiday calendars a GUI gets at login.
 */
public class HolCalCacheInitMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public HCCData data;

	public HolCalCacheInitMsg(String proc,String action,HCCData data){
		super(proc,action);
		this.data = data;
	}
}
