package com.valsaza.sypbatch.server;

/**
 * Sends the server's heartbeat to the GUIs every 5 seconds; a GUI counts the server lost after 20.
 */
final class HeartbeatTask implements Runnable {
	private Server srv;

	HeartbeatTask(Server srv) {
		this.srv = srv;
	}

	@Override
	public void run() {
		while (true) {
			srv.heartbeat(System.currentTimeMillis());
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
