/*
 * On a right-button press in the history table, selects the row under the pointer. It stores that
 * row's column 1 timestamp and column 4 state on the panel, then shows the log popup menu at the
 * pointer.
 */
package com.valsaza.sypbatch.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;

import javax.swing.SwingUtilities;

final class HistoryRightClickListener extends MouseAdapter {
 private JobDefPanel jdp;
 HistoryRightClickListener( final JobDefPanel jdp ) {
  this.jdp = jdp;
 }
 public final void mousePressed( MouseEvent me ) {
  if( SwingUtilities.isRightMouseButton( me ) ) {
   int row = jdp.hist_tbl.rowAtPoint( me.getPoint());
   jdp.hist_tbl.setRowSelectionInterval( row, row );
   // Timestamp.valueOf expects text in the yyyy-mm-dd hh:mm:ss[.f...] form.
   jdp.curr_hist_ts = Timestamp.valueOf(
    (String)jdp.hist_tbl.getModel().getValueAt(row, 1));
   jdp.curr_hist_state =
    (String)(jdp.hist_tbl.getModel().getValueAt(row, 4));
   jdp.log_pop_menu.show( jdp.hist_tbl, me.getX(), me.getY());
  }
 }
}
