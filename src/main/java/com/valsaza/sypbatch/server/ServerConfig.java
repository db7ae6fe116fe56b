package com.valsaza.sypbatch.server;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.LogManager;

import com.valsaza.sypbatch.common.Util;

/**
 * Loads the server's settings, which also configure its logging.
 */
public class ServerConfig {

	/**
	 * @param usage - the program usage name
	 * @return the properties of the usage's resource file
	 */
	public final Properties loadConfig(String usage) throws IOException {
		Properties p = new Properties();
		ClassLoader cl = getClass().getClassLoader();
		p.load(cl.getResourceAsStream(Util.getPropsFile(usage)));
		// Reload the logging configuration from the same file
		LogManager.getLogManager().readConfiguration(cl.getResourceAsStream(Util.getPropsFile(usage)));
		return p;
	}
}
