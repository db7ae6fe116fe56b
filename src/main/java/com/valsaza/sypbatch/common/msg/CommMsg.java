package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;

import com.valsaza.sypbatch.common.Util;

public class CommMsg extends SypbatchMsg implements Serializable{

	private static final long serialVersionUID = 1111L;
	
	public int stdout_sz;

	public int stderr_sz;
	
	public String job;
	
	public String comm;
	
	public String plugin_impl_class;

	public CommMsg(String proc,String action,String job,String comm,String plugin_impl_class){
		super(proc,action);
		
		// Both buffer sizes start at Util.LOG_TAIL_SZ; they are public, so senders may change them after
		// construction.
		stdout_sz = Util.LOG_TAIL_SZ;
		stderr_sz = Util.LOG_TAIL_SZ;
		this.job = job;
		this.comm = comm;
		this.plugin_impl_class = plugin_impl_class;
	}
}
