/*
 * Declares an empty final class with no fields or methods.
 */
package com.valsaza.sypbatch.event;

public final class Vacant {

}
