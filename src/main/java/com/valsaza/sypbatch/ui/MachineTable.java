package com.valsaza.sypbatch.ui;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The clients list. Selecting rows filters the jobs table by client machine.
 */
public class MachineTable extends JTable {

	/**
	 * Machine names of the selected rows, kept by SelectionSyncListener.
	 */
	ArrayList sel_mach_names = new ArrayList();

	public MachineTable(MachineTableModel model) {
		super(model);
		getSelectionModel().addListSelectionListener(new SelectionSyncListener(this));

		// State column: red for inactive (0), green for active (1), grey for not yet checked (2),
		// nothing for the ALL row (-1).
		ClassLoader cl = getClass().getClassLoader();
		final ImageIcon[] icons = { new ImageIcon(cl.getResource("image/arrows_red.png")),
				new ImageIcon(cl.getResource("image/arrows_green.png")),
				new ImageIcon(cl.getResource("image/arrows_grey.png")) };
		getColumnModel().getColumn(0).setMaxWidth(40);
		getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				int state = ((Integer) value).intValue();
				setIcon(state < 0 ? null : icons[state]);
			}
		});
	}

	/**
	 * Add listener who wants to know changes in the selected clients.
	 */
	public final void addFilterListener(FilterListener listener) {
		listenerList.add(FilterListener.class, listener);
	}

	/**
	 * Called after every selection change: notifies the filter listeners.
	 */
	final void fireFilterEvent() {
		Object[] listeners = listenerList.getListenerList();
		for (int ii = 0; ii < listeners.length; ii += 2) {
			if (listeners[ii] == FilterListener.class) {
				((FilterListener) listeners[ii + 1]).filtered(new FilterEvent(this));
			}
		}
	}
}
