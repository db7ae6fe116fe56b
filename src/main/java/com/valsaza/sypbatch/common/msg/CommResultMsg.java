/*
 * Public fields for an integer result and stdout, stderr, job, memo and oserr strings; no
 * constructor sets them.
 */
package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;

public class CommResultMsg extends SypbatchMsg implements Serializable{
	
	private static final long serialVersionUID = 1111L;

	public int result;
	
	public String stdout;
	
	public String stderr;
	
	public String job;
	
	public String memo;
	
	public String oserr;
	
}
