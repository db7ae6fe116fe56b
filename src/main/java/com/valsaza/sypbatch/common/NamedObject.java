/*
 * Contract for objects identified by a name; HolCal, JobDef and Stream implement it.
 */
package com.valsaza.sypbatch.common;

public interface NamedObject {
	public String getName();
}
