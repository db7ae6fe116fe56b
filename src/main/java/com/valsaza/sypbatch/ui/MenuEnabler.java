/*
 * Runnable that sets the export, import, pause and shutdown menu items of a SypbatchUI to one
 * enabled state, fixed at construction.
 */
package com.valsaza.sypbatch.ui;

final class MenuEnabler implements Runnable {
 private boolean enabled;
 private SypbatchUI suiObj;
 MenuEnabler( SypbatchUI suiObj, boolean enabled ) {
  this.suiObj = suiObj;
  this.enabled = enabled;
 }
 public final void run() {
  this.suiObj.exportJobDataItem.setEnabled( enabled );
  this.suiObj.importJobDataItem.setEnabled( enabled );
  this.suiObj.pauseScheduleItem.setEnabled( enabled );
  this.suiObj.shutDownItem.setEnabled( enabled );
 }
}
