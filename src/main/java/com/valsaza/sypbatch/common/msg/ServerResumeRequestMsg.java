package com.valsaza.sypbatch.common.msg;

/**
 * Asks the server to poll the schedule again.
 */
public class ServerResumeRequestMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public ServerResumeRequestMsg(String proc,String action){
		super(proc,action);
	}
}
