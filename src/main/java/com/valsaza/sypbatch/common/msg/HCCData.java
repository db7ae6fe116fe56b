package com.valsaza.sypbatch.common.msg;

import java.util.HashMap;

import com.valsaza.sypbatch.common.CacheData;

/**
 * A time-stamped set of holiday calendars by name.
 */
public class HCCData extends CacheData {

	private static final long serialVersionUID = 1111L;

	@SuppressWarnings("rawtypes")
	public HCCData(long time,HashMap data){
		super(time,data);
	}
}
