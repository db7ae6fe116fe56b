/*
 * Adds one public job string to SypbatchMsg and declares no constructor.
 */
package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;

public class CommAckMsg extends SypbatchMsg implements Serializable{

	private static final long serialVersionUID = 1111L;
	
	public String job;
}
