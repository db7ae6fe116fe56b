package com.valsaza.sypbatch.common.msg;

import com.valsaza.sypbatch.common.HolCal;

/**
 * Adds or replaces (uphc) or deletes (dlhc) a holiday calendar.
 */
public class HolCalMsg extends SypbatchMsg {

	private static final long serialVersionUID = 1111L;

	public HolCal hc;

	public HolCalMsg(String proc,String action,HolCal hc){
		super(proc,action);
		this.hc = hc;
	}
}
