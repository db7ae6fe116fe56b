package com.valsaza.sypbatch.ui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

final class StreamTreeSelectionListener implements TreeSelectionListener
{
    private StreamTree tree;

    StreamTreeSelectionListener(StreamTree t) {
        tree = t;
    }

    /**
     * Called whenever the value of the selection changes.
     */
    @Override
    public final void valueChanged(TreeSelectionEvent e) {
        // The event is not passed on; the filter listeners get no details of the change.
        StreamTree.fireFilterChanged(tree);
    }

}
