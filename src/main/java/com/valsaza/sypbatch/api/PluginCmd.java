package com.valsaza.sypbatch.api;

import java.util.logging.Logger;

public interface PluginCmd {

	/**
	 * Called to execute the plugin's functionality.  The method returns 
	 * the exit code of the command executed. For no exceptions, the 
	 * exit code should be zero, but negative or positive integers are
	 * acceptable.
	 * 
	 * @param cmd    String containing ALL command line args passed to the plugin
	 *               including the path and name of the script to execute.
	 * @param logger Logger to use for the plugin's logging (if desired).
	 *               If this is null, it will be ignored - the plugin must allow
	 *               this by not calling any methods when it is null.
	 *               
	 * @return int, the exit code of the command executed.  For success, zero 
	 *         should be returned, but negative or positive integers can be
	 *         returned if desired.
	 */
	public abstract int doCmd(final String cmd, final Logger logger);
}
