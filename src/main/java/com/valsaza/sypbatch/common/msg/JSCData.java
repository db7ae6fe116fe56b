package com.valsaza.sypbatch.common.msg;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A time-stamped set of job states by job name.
 */
public class JSCData implements Serializable {

	private static final long serialVersionUID = 1111L;

	public long time;

	@SuppressWarnings("rawtypes")
	public HashMap states;

	@SuppressWarnings("rawtypes")
	public JSCData(long time,HashMap states){
		this.time = time;
		this.states = states;
	}
}
