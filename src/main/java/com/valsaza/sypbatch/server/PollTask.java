/*
 * Runs the scheduler loop, Server.pollJobs, on a thread of its own.
 */
package com.valsaza.sypbatch.server;

/**
 * Runs the scheduler loop.
 */
final class PollTask implements Runnable {
	private Server srv;

	PollTask(Server srv) {
		this.srv = srv;
	}

	@Override
	public void run() {
		Server.pollJobs(srv);
	}
}
