package com.valsaza.sypbatch.common.msg;

/**
 * The server's heartbeat, with its time and whether it polls the schedule.
 */
public class ServerHBMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public long time;

	public boolean polling;

	public ServerHBMsg(String proc,String action,long time,boolean polling){
		super(proc,action);
		this.time = time;
		this.polling = polling;
	}
}
