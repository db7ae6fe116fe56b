package com.valsaza.sypbatch.common.msg;

import java.util.HashMap;

import com.valsaza.sypbatch.common.CacheData;

/**
 * A time-stamped set of batch dates by name.
 */
public class BDCData extends CacheData {

	private static final long serialVersionUID = 1111L;

	@SuppressWarnings("rawtypes")
	public BDCData(long time,HashMap data){
		super(time,data);
	}
}
