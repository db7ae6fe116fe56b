package com.valsaza.sypbatch.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Job table transfer handler.
 */
public class JobRowTransferHandler extends TransferHandler {

  /**
   * One shared handler for all tables; it keeps no per-table state.
   */
  private static JobRowTransferHandler INSTANCE = new JobRowTransferHandler();


  /**
   * Gets singleton instance 
   */
  public static JobRowTransferHandler getInstance() {
    return INSTANCE;
  }


  private JobRowTransferHandler() { };


  /** 
   * Creates a JobTableRow object from the first selected row of the specified job table.
   */
  protected Transferable createTransferable( javax.swing.JComponent comp ) {

    JTable table = (JTable)comp;
    // Needs at least one selected row, because rows[0] fails on an empty selection. Only the first
    // selected row is exported.
    int[] rows = table.getSelectedRows();
    JobTableModel jtm = (JobTableModel)table.getModel();
    // Column 7 holds the job name, and only the name is transferred.
    String jobname = (String)jtm.getValueAt( rows[0], 7 );
    return new JobTableRow( jobname );
  }


  /**
   * Does nothing.
   */
  protected void exportDone(JComponent source, Transferable data, int action) {};


  /**
   * Returns copy or move
   */
  public int getSourceActions( JComponent comp ) {
    return TransferHandler.COPY_OR_MOVE;
  }


  /**
   * Does nothing. Satisfies TransferHandler control flow requirements.
   */
  public boolean importData( JComponent comp, Transferable t ) {
    // This handler only exports, so drops are always refused.
    return false;
  }


  /**
   * Returns false. Satisfies TransferHandler control flow requirements.
   */
  public boolean canImport( JComponent comp, DataFlavor[] flavors ) {
    // Returning false makes every drop target reject imports here.
    return false;
  }
}
