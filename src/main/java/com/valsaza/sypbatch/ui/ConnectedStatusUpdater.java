package com.valsaza.sypbatch.ui;

/**
 * Shows the connected state: green arrows and the server time of the last heartbeat.
 */
final class ConnectedStatusUpdater implements Runnable {
	private ServerStatusBar ssb;
	ConnectedStatusUpdater(ServerStatusBar ssb) {
		this.ssb = ssb;
	}
	public final void run() {
		ssb.conn_val.setIcon(ssb.arrows_green);
		ssb.conn_val.setToolTipText("Connected to the server.");
		ssb.time_val.setText(ssb.last_svr_ts);
		ssb.connected = true;
	}
}
