package com.valsaza.sypbatch;

import java.io.File;

/**
 * Makes a JKS key store with one key pair through the JDK's keytool, as the project's
 * script does, and trusts it.
 */
public final class TestKeys {

	private TestKeys() { }

	public static File make(File store, String password) throws Exception {
		store.getAbsoluteFile().getParentFile().mkdirs();
		if (!store.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "JKS",
					"-storepass", password, "-keypass", password, "-alias", "sypbatch", "-keyalg", "RSA",
					"-dname", "CN=localhost", "-validity", "30").inheritIO().start();
			if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		}
		System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
		return store;
	}
}
