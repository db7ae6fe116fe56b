package com.valsaza.sypbatch;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;

import com.valsaza.sypbatch.server.Server;

import digest.UrlDigester;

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

	/**
	 * Points props at a key store made at store (password "secret") and at a free port on
	 * this machine.
	 */
	public static void localConnection(Properties props, File store) throws Exception {
		make(store, "secret");
		try (ServerSocket s = new ServerSocket(0)) {
			props.setProperty("rensalor.server_port", String.valueOf(s.getLocalPort()));
		}
		props.setProperty("key.store", store.getPath());
		props.setProperty("key.store.password", "secret");
		props.setProperty("rensalor.server_machine", "127.0.0.1");
	}

	/**
	 * Removes the test server's database (serverdb) and makes its key store, .svr_jar_keystore,
	 * with the password the server derives from the classes under test.
	 * @return that password
	 */
	public static String freshServer() throws Exception {
		if (Files.exists(Path.of("serverdb")))
			try (var files = Files.walk(Path.of("serverdb"))) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		String password = new UrlDigester().hashUrl(Server.class.getProtectionDomain().getCodeSource().getLocation());
		new File(".svr_jar_keystore").delete();
		make(new File(".svr_jar_keystore"), password);
		return password;
	}
}
