package com.valsaza.sypbatch;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A GUI or job client for tests: a TLS connection to the server on 127.0.0.1 that sends messages
 * and collects what arrives.
 */
public final class Peer implements AutoCloseable {

	private final SSLSocket socket;
	private final ObjectOutputStream out;
	private final LinkedBlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
	private final ArrayList<Object> passed = new ArrayList<>();

	/** @param local the loopback address to connect from (127.0.0.x), so that the server sees another machine */
	public Peer(int port, String keyStore, String password, String local) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(keyStore), password.toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, password.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		socket = (SSLSocket) ctx.getSocketFactory().createSocket(java.net.InetAddress.getByName("127.0.0.1"), port,
				java.net.InetAddress.getByName(local), 0);
		ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		out = new ObjectOutputStream(socket.getOutputStream());
		Thread reader = new Thread(() -> {
			try {
				while (true) inbox.add(in.readObject());
			} catch (Exception e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	public synchronized void send(Object msg) throws Exception {
		out.writeObject(msg);
		out.flush();
		out.reset();
	}

	/**
	 * The first message of that type that matches, among those passed over before or arriving
	 * within the seconds given.
	 */
	public <T> T next(Class<T> type, Predicate<T> match, long seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		Object o;
		for (int i = 0; ; i++) {
			if (i < passed.size()) o = passed.get(i);
			else if ((o = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) == null) break;
			else passed.add(o);
			if (type.isInstance(o) && match.test(type.cast(o))) {
				passed.remove(i);
				return type.cast(o);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " arrived");
	}

	public <T> T next(Class<T> type, Predicate<T> match) throws InterruptedException {
		return next(type, match, 10);
	}

	public <T> T next(Class<T> type) throws InterruptedException {
		return next(type, m -> true, 10);
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
