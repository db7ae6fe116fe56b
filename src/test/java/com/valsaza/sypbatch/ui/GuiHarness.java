package com.valsaza.sypbatch.ui;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import com.valsaza.sypbatch.Peer;
import com.valsaza.sypbatch.TestKeys;
import com.valsaza.sypbatch.common.msg.ClientHBMsg;
import com.valsaza.sypbatch.common.msg.ClientLoginMsg;
import com.valsaza.sypbatch.common.msg.ClientLoginReplyMsg;
import com.valsaza.sypbatch.server.Server;


/**
 * Starts what a GUI test needs, as a user would: the server in its own process (console mode, the
 * test settings: 127.0.0.1:33133, database serverdb under target/test-run), a job client on this
 * machine that logs in and sends heartbeats, and the GUI through SypbatchUI.main, logged in.
 */
public final class GuiHarness {

	public static final int PORT = 33133;
	static Process server;
	public static Peer client;
	public static String password;

	private GuiHarness() { }

	public static SypbatchUI start() throws Exception {
		password = TestKeys.freshServer();
		Files.copy(Path.of(".svr_jar_keystore"), Path.of(".gui_jar_keystore"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		server = java(Server.class.getName(), "-c");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));

		for (int i = 0; client == null; i++) {
			try {
				client = new Peer(PORT, ".svr_jar_keystore", password, "127.0.0.1");
			} catch (Exception e) {
				if (i > 100) throw e;
				Thread.sleep(200);
			}
		}
		ClientLoginMsg login = new ClientLoginMsg();
		login.proc = "client";
		login.action = "logn";
		client.send(login);
		client.next(ClientLoginReplyMsg.class);
		Thread hb = new Thread(() -> {
			try {
				while (true) {
					client.send(new ClientHBMsg("client", "thmp", "127.0.0.1"));
					Thread.sleep(2000);
				}
			} catch (Exception e) {
				// ended
			}
		});
		hb.setDaemon(true);
		hb.start();

		try (FileWriter w = new FileWriter("J2DGUI.properties")) {
			w.write("rensalor.server_machine=127.0.0.1\nrensalor.server_port=" + PORT + "\n");
		}
		SypbatchUI.main(new String[0]);
		for (int i = 0; i < 300 && (SypbatchUI.serverConnection == null || !SypbatchUI.serverConnection.loggedIn); i++)
			Thread.sleep(100);
		if (!SypbatchUI.serverConnection.loggedIn) throw new IllegalStateException("GUI did not log in");
		return SypbatchUI.instance;
	}

	/** Runs a program of this project in its own JVM, from the working directory, logging to target/test-run. */
	public static Process java(String main, String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = main;
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File(main.substring(main.lastIndexOf('.') + 1) + ".log")).start();
	}

	/** Runs on the event dispatch thread and gives back what it returns. */
	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/** Waits up to 10 s for the condition, checked on the event dispatch thread. */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (onEdt(condition)) return;
			Thread.sleep(100);
		}
		throw new AssertionError("condition not met in 10 s");
	}
}
