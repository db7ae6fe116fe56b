package com.valsaza.sypbatch.common.msg;

/**
 * Sent by a GUI that is not logged in; the server answers with the five cache snapshots.
 */
public class GUILoginMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public GUILoginMsg(String proc,String action){
		super(proc,action);
	}
}
