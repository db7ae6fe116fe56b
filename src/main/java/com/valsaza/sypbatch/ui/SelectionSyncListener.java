package com.valsaza.sypbatch.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This listener keeps the row selection in sync with the
 * sel_mach_names field of this MachineTable instance.
 */
final class SelectionSyncListener implements ListSelectionListener
  {
    private MachineTable     table;
    
    
    /**
     * Constructs a SelectionSyncListener with the specified
     * MachineTable owner.
     */
    SelectionSyncListener( MachineTable owner )
      {
        table = owner;
      }
    
    
    /**
     * Called when the table's selected rows have changed.  When rows
     * are selected, their machine names are stored in the table's
     * sel_mach_names field.  When no row is selected, the rows of the
     * previously stored machine names are selected again.
     */
    @Override
    public final void valueChanged( ListSelectionEvent event )
      {
        MachineTableModel model = (MachineTableModel)table.getModel(); 
        int[] rows;
        if ( table.getSelectedRow() < 0 )
          {
            // Nothing is selected, so look up the current
            // row of each previously selected machine...
            rows = new int[table.sel_mach_names.size()];
            for ( int i=0; i<table.sel_mach_names.size(); ++i )
              {
                rows[i] = model.indexOfMachine( (String)table.sel_mach_names.get( i ));
              }
            
            // ...and reselect just those rows.
            for ( int i=0; i<rows.length; ++i )
              {
                table.addRowSelectionInterval( rows[i], rows[i] );
              }
          }
        else
          {
            // Remove all old selections.
            table.sel_mach_names.clear();

            // Remember the machine names of all selected rows.
            rows = table.getSelectedRows();
            for ( int i=0; i<rows.length; ++i )
              {
                table.sel_mach_names.add( (String)model.getValueAt( rows[i], 1 ));
              }
          }
        
        table.fireFilterEvent();
      }
  }
