package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;

/**
 * Base of every message between the server, its GUIs and its job clients: who sent it (a Proc
 * value) and what it asks or tells (an Action code).
 */
public class SypbatchMsg implements Serializable{

	private static final long serialVersionUID = 1111L;

	public String proc;

	public String action;

	public SypbatchMsg(){ }

	public SypbatchMsg(String proc,String action){
		this.proc = proc;
		this.action = action;
	}
}
