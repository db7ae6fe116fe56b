package com.valsaza.sypbatch.common.msg;

/**
 * A job client's heartbeat; the server fills in the machine name and relays it to the GUIs.
 */
public class ClientHBMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String ip;

	public String mach;

	public ClientHBMsg(String proc,String action,String ip){
		super(proc,action);
		this.ip = ip;
	}
}
