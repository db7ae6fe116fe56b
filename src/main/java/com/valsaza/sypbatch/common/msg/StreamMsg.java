package com.valsaza.sypbatch.common.msg;

import com.valsaza.sypbatch.common.Stream;

/**
 * Adds (asnd), updates (upds) or deletes (dels) a group.
 */
public class StreamMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public Stream s;

	public StreamMsg(String proc,String action,Stream s){
		super(proc,action);
		this.s = s;
	}
}
