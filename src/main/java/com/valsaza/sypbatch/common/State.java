/*
 * Four-letter string codes for job states; the same strings key MyColor's color map, and REDY is
 * JobState's default.
 */
package com.valsaza.sypbatch.common;

public class State {
	
	public static final String REDY = "REDY"; // Ready
	public static final String PEND = "PEND"; // Pending
	public static final String FAIL = "FAIL"; // Failed
	public static final String SUCC = "SUCC"; // Succeeded
	public static final String RUNN = "RUNN"; // Running
	public static final String STRT = "STRT"; // Started
	public static final String DELE = "DELE"; // Deleted
	public static final String NULL = "NULL"; // Null
	public static final String DEAC = "DEAC"; // Deactivated
	public static final String DEAD = "DEAD"; // Dead
	public static final String SUSP = "SUSP"; // Suspended
	public static final String WSTR = "WSTR";
	public static final String WKIL = "WKIL";
}
