/*
 * Finds plugin classes by listing .class files in two directories, loading each one by its file
 * name and keeping those assignable to a given base class. Found classes gather in one map keyed
 * by class name. A name found in both directories keeps the class from the second scan, and later
 * calls add to the same map.
 */
package com.valsaza.sypbatch.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.logging.Logger;

public class PluginLoader {
	// =============
	// Private Inst
	// =============

	private static Logger logger = Logger.getLogger(PluginLoader.class.getName());

	private HashMap pluginClasses;

	// ============
	// Constructor
	// ============

	public PluginLoader() {

		pluginClasses = new HashMap();

	}

	public HashMap getPlugins4Class(Class baseClass) {
						
		// The top-level directory is scanned first, then the package subdirectory.
		loadPlugins("plugins", baseClass);
		
		loadPlugins("plugins/com.valsaza.sypbatch.plugins", baseClass);

		return this.pluginClasses;
	}

	// ==========
	// PRIVATE
	// ==========

	private void loadPlugins(String dir, Class baseClass) {

		logger.info("Getting list of class files in plugins directory...");

		FilenameFilter filter = new FilenameFilter() {

			public boolean accept(File f, String name) {

				return name.endsWith(".class");
			}
		};

		File path = new File(dir);
		String[] dirList = path.list(filter);
		// File.list returns null when the path is missing or is not a readable directory; the scan
		// then ends with a warning.
		if (dirList == null) {

			logger.warning("Directory 'plugins' not found.");
			return;
		} else {

			logger.info("Found " + dirList.length + " class files.");
		}

		logger.info("Looking for classes extending '" + baseClass.getName() + "'.");

		ClassLoader cLoader = PluginLoader.class.getClassLoader();
		Class newClass = null;
		for (int i = 0; i < dirList.length; i++) {

			// The file name minus ".class" is used as the class name, so "Foo.class" is loaded as
			// "Foo".
			String className = dirList[i].replaceAll("\\.class$", "");

			try {

				// The class is resolved through PluginLoader's own class loader, so it must be
				// reachable there under that name.
				newClass = cLoader.loadClass(className);

				if (baseClass.isAssignableFrom(newClass)) {

					logger.info("Class '" + className + "' extends '" + baseClass.getName() + "'.");
					this.pluginClasses.put(className, newClass);
				}
			} catch (Exception e) {

				// A file whose load throws an Exception is logged and skipped, and the scan goes
				// on.
				logger.warning(e.toString());
			}
		}
	}

}
