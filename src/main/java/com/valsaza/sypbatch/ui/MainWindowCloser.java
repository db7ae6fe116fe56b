package com.valsaza.sypbatch.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloser extends WindowAdapter
{
    private SypbatchUI ui;

    MainWindowCloser(SypbatchUI ui) {
        this.ui = ui;
    }

    /**
     * Invoked when a window is in the process of being closed.
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        ui.frame.setVisible(false);
        // Closing the main window ends the whole JVM, not only this frame.
        System.exit(0);
    }

}
