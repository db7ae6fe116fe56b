package com.valsaza.sypbatch.common.msg;

import com.valsaza.sypbatch.common.BatchDate;

/**
 * Adds (adbd), updates (upbd) or deletes (dlbd) a batch date.
 */
public class BatchDateMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public String orig_name;

	public BatchDate bd;

	public BatchDateMsg(String proc,String action,String orig_name,BatchDate bd){
		super(proc,action);
		this.orig_name = orig_name;
		this.bd = bd;
	}
}
