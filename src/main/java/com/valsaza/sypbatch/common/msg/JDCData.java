package com.valsaza.sypbatch.common.msg;

import java.util.HashMap;

import com.valsaza.sypbatch.common.CacheData;

/**
 * A time-stamped set of job definitions by job name.
 */
public class JDCData extends CacheData {

	private static final long serialVersionUID = 1111L;

	@SuppressWarnings("rawtypes")
	public JDCData(long time,HashMap data){
		super(time,data);
	}
}
