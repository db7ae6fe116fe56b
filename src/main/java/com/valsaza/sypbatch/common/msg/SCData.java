package com.valsaza.sypbatch.common.msg;

import java.util.HashMap;

import com.valsaza.sypbatch.common.CacheData;

/**
 * A time-stamped set of groups (streams), by id in a login snapshot, by name in an export.
 */
public class SCData extends CacheData {

	private static final long serialVersionUID = 1111L;

	@SuppressWarnings("rawtypes")
	public SCData(long time,HashMap data){
		super(time,data);
	}
}
