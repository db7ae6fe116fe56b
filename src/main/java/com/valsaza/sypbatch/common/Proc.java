/*
 * Names the three process kinds as strings: client, server and gui.
 */
package com.valsaza.sypbatch.common;

public class Proc {
	
	public static final String CLI = "client";
	public static final String SVR = "server";
	public static final String GUI = "gui";
}
