/*
 * Runnable that puts the status bar into the paused state: orange icon, menu item enabled and
 * labelled for resume, polling flag cleared.
 */
package com.valsaza.sypbatch.ui;

final class PausedStateUpdater implements Runnable {
	private ServerStatusBar ssb;
	PausedStateUpdater(ServerStatusBar ssb) {
		this.ssb = ssb;
	}
	public final void run() {
		ssb.pause_val.setIcon(ssb.pause_orange);
		ssb.pause_val.setToolTipText("Server schedule polling is PAUSED. Right-click to change.");
		ssb.pause_resume_item.setEnabled(true);
		ssb.pause_resume_item.setText("Resume Schedule Polling");
		ssb.polling = false;
	}
}
