package com.valsaza.sypbatch.api;

public class SypbatchException extends Exception {

	/**
	 * Throw an exception with the message specified
	 * 
	 * @param msg -  the message to display in the message dialog
	 * or on the console to explain the exception
	 */
   public SypbatchException(String msg) {
	   super(msg);
   }
}
