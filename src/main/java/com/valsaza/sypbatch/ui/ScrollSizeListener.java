package com.valsaza.sypbatch.ui;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ScrollSizeListener extends ComponentAdapter
{
    private SypbatchUI frame;

    ScrollSizeListener(SypbatchUI ui) {
        frame = ui;
    }
    /**
     * The scroll pane size has changed:
     */
    @Override
    public final void componentResized(ComponentEvent e) {
        // Width is fixed at 920 while height tracks the scroll pane minus 20; for example, a pane
        // 500 high gives 480.
        frame.jobTable.setPreferredScrollableViewportSize( new Dimension(920, e.getComponent().getSize().height - 20) );
        frame.jobTable.revalidate();
        frame.jobPanel.revalidate();
    }

}
