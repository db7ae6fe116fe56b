package com.valsaza.sypbatch.common.msg;

/**
 * The server's answer to a request: "ok", "paused", "resumed" or the text of an error.
 */
public class ReplyMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String reply;

	public ReplyMsg(String proc,String action,String reply){
		super(proc,action);
		this.reply = reply;
	}
}
