package com.valsaza.sypbatch.common.msg;

/**
 * The groups a GUI gets at login; the last of the five snapshots.
 */
public class StreamCacheInitMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public SCData data;

	public StreamCacheInitMsg(String proc,String action,SCData data){
		super(proc,action);
		this.data = data;
	}
}
