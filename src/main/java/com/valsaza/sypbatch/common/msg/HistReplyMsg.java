package com.valsaza.sypbatch.common.msg;

/**
 * The run history of a job: rows of start, finish, duration, result and state.
 */
public class HistReplyMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public Object[][] data;

	public HistReplyMsg(String proc,String action,Object[][] data){
		super(proc,action);
		this.data = data;
	}
}
