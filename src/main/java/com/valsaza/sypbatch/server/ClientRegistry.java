package com.valsaza.sypbatch.server;

import java.util.HashMap;
import java.util.Iterator;

import rensalor.HostNameResolver;
import rensalor.StreamID;

/**
 * The job clients logged in, by address. The number of clients is limited in this trial build.
 */
public class ClientRegistry {

	/** The most job clients a trial server accepts. */
	static final int MAX_CLIENTS = 2;

	private static HashMap clients = new HashMap();

	public static synchronized boolean isLoggedIn(String addr) {
		return clients.containsKey(addr);
	}

	public static synchronized StreamID getStream(String addr) {
		return (StreamID) clients.get(addr);
	}

	public static synchronized void remove(String addr) {
		clients.remove(addr);
	}

	/**
	 * @return false, and nothing registered, when the client limit is reached
	 */
	public static synchronized boolean register(String addr, StreamID sid) {
		if (clients.size() >= MAX_CLIENTS)
			return false;
		clients.put(addr, sid);
		return true;
	}

	/**
	 * @return the stream of the client on the machine a job names, by host name or address, or null
	 */
	public static synchronized StreamID findByMachine(String mach) {
		StreamID sid;
		for (Iterator i = clients.values().iterator(); i.hasNext(); ) {
			if ((sid = (StreamID) i.next()).getHostName().equalsIgnoreCase(mach))
				return sid;
		}
		try {
			return (StreamID) clients.get(HostNameResolver.getInstance().resolveAddress(mach));
		} catch (Exception e) {
			return null;
		}
	}
}
