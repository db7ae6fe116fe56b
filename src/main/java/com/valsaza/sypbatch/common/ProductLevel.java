/*
 * Boolean constants for the product level; as set, only trial is true.
 */
package com.valsaza.sypbatch.common;

public class ProductLevel {
	
    public static final boolean trial = true;
    public static final boolean basic = false;
    public static final boolean pro = false;
    public static final boolean unlim = false;
}
