/*
 * Adds no fields to SypbatchMsg; its no-argument constructor sets nothing.
 */
package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;

public class ClientLoginMsg extends SypbatchMsg implements Serializable{

	private static final long serialVersionUID = 1111L;
	
	public ClientLoginMsg(){ }
}
