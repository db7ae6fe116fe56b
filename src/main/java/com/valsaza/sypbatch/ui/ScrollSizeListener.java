/*
 * Keeps the job table's viewport in step with its scroll pane's height, then revalidates the table
 * and panel so layout is redone.
 */
package com.valsaza.sypbatch.ui;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ScrollSizeListener extends ComponentAdapter
{
    private SypbatchUI ui;

    ScrollSizeListener(SypbatchUI ui) {
        this.ui = ui;
    }
    /**
     * The scroll pane size has changed:
     */
    @Override
    public final void componentResized(ComponentEvent e) {
        // The width is fixed at 920 and the height is 20 less than the component, so 500 gives
        // 480.
        ui.jobTable.setPreferredScrollableViewportSize( new Dimension(920, e.getComponent().getSize().height - 20) );
        ui.jobTable.revalidate();
        ui.jobPanel.revalidate();
    }

}
