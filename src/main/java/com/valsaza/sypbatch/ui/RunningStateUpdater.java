/*
 * Runnable that puts the status bar into the running state: grey icon and running tooltip, menu
 * item enabled and labelled for pause, polling set.
 */
package com.valsaza.sypbatch.ui;

final class RunningStateUpdater implements Runnable
{
	private ServerStatusBar ssb;
	RunningStateUpdater( ServerStatusBar ssb )
	{
		this.ssb=ssb;
	}
	public final void run()
	{
		ssb.pause_val.setIcon( ssb.pause_grey );
		ssb.pause_val.setToolTipText( "Server schedule polling is RUNNING. Right-click to change." );
		ssb.pause_resume_item.setEnabled(true);
		ssb.pause_resume_item.setText("Pause Schedule Polling");
		ssb.polling = true;
	}
}
