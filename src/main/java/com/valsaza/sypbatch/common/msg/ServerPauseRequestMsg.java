package com.valsaza.sypbatch.common.msg;

/**
 * Asks the server to stop polling the schedule.
 */
public class ServerPauseRequestMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public ServerPauseRequestMsg(String proc,String action){
		super(proc,action);
	}
}
