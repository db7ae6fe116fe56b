/*
 * Passes proc and action to SypbatchMsg's constructor and adds a LoginErr code: OK, ALREADY_CONN
 * or OVER_LIMIT.
 */
package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;

public class ClientLoginReplyMsg extends SypbatchMsg implements Serializable{

	private static final long serialVersionUID = 1111L;
	
	public enum LoginErr{
		OK,ALREADY_CONN,OVER_LIMIT;
	}
	
	public LoginErr err;
	
	public ClientLoginReplyMsg(String proc,String action,LoginErr err){
		super(proc,action);
		
		this.err = err;
	}
}
