/*
 * Fixed id 1 and name "ALL" that identify the root stream.
 */
package com.valsaza.sypbatch.common;

public class StreamTreeRoot {

	public static final Integer ID = new Integer(1);
	public static final String NAME = "ALL";
}
