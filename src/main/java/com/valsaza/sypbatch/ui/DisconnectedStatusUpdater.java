package com.valsaza.sypbatch.ui;

/**
 * Shows the disconnected state: red arrows, and pause or resume cannot be asked for.
 */
final class DisconnectedStatusUpdater implements Runnable {
	private ServerStatusBar ssb;
	DisconnectedStatusUpdater(ServerStatusBar ssb) {
		this.ssb = ssb;
	}
	public final void run() {
		ssb.conn_val.setIcon(ssb.arrows_red);
		ssb.conn_val.setToolTipText("Not connected to the server.");
		ssb.pause_resume_item.setEnabled(false);
		ssb.connected = false;
	}
}
