package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;

public class CommMsg extends SypbatchMsg implements Serializable{

	private static final long serialVersionUID = 1111L;
	
	public int stdout_sz;

	public int stderr_sz;
	
	public String job;
	
	public String comm;
	
	public String plugin_impl_class;

	public CommMsg(String sender,String destination,String job,String comm,String plugin_impl_class){
		super(sender,destination);
		
		// Both buffer sizes start at 8192; they are public, so senders may change them after
		// construction.
		stdout_sz = 8192;
		stderr_sz = 8192;
		this.job = job;
		this.comm = comm;
		this.plugin_impl_class = plugin_impl_class;
	}
}
