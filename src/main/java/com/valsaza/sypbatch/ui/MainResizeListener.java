/*
 * Recomputes the job table's column widths when the job scroll pane is resized; resize events from
 * other components are ignored.
 */
package com.valsaza.sypbatch.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class MainResizeListener extends ComponentAdapter
{
    private SypbatchUI ui;

    MainResizeListener(SypbatchUI ui) {
        this.ui = ui;
    }

    /**
     * Invoked when the components size changes.
     */
    @Override
    public final void componentResized(ComponentEvent e) {
        if (e.getSource() == ui.jobScrollPane) {
            ui.jobTable.resizeColumns();
        }
    }

}
