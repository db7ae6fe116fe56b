package com.valsaza.sypbatch.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloser extends WindowAdapter
{
    private SypbatchUI frame;

    MainWindowCloser(SypbatchUI ui) {
        frame = ui;
    }

    /**
     * Invoked when a window is in the process of being closed.
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        frame.frame.setVisible(false);
        // Closing the main window ends the whole JVM, not only this frame.
        System.exit(0);
    }

}
