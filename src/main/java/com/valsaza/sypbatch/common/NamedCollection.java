/*
 * Lets a collection report whether it holds an object with a given name.
 */
package com.valsaza.sypbatch.common;

public interface NamedCollection {
	public boolean hasObjectNamed(String name);
}
