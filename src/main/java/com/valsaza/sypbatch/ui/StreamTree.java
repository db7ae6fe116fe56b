package com.valsaza.sypbatch.ui;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Stream tree displays the stream (group) hierarchy that can be used to filter
 * the jobs that are shown in the job-table.
 */

public class StreamTree extends JTree {
	public StreamTree(JFrame frame, TreeModel model) {
		super(model);

		// Watch node selection.
		getSelectionModel().addTreeSelectionListener(new StreamTreeSelectionListener(this));

		// Watch mouse operations on the tree.
		addMouseListener(new StreamTreePopupListener(frame, this));

	}

	/**
	 * Overridden so that classes of this package can expand or collapse paths.
	 */
	@Override
	protected void setExpandedState(TreePath path, boolean state) {
		// JTree declares this protected. Overriding it in this package lets StreamTransferHandler
		// call it after a drop.
		super.setExpandedState(path, state);
	}

	/**
	 * Add listener who wants to know changes in or operations on the stream
	 * tree.
	 */
	public final void addFilterListener(FilterListener listener) {
		listenerList.add(FilterListener.class, listener);
	}

	/**
	 * Notify the filter listeners of the given tree that the filter changed.
	 */
	static void fireFilterChanged(StreamTree tree) {
		Object[] listeners = tree.listenerList.getListenerList();
		// listenerList stores class/listener pairs, so the loop steps by two and the listener sits
		// at ii + 1.
		for (int ii = 0; ii < listeners.length; ii += 2) {
			if (listeners[ii] == FilterListener.class) {
				((FilterListener) listeners[ii + 1]).filtered(new FilterEvent(tree));
			}
		}
	}

}
