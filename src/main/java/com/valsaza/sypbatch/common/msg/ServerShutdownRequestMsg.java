package com.valsaza.sypbatch.common.msg;

/**
 * Asks the server to close its database and end.
 */
public class ServerShutdownRequestMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public ServerShutdownRequestMsg(String proc,String action){
		super(proc,action);
	}
}
