/*
 * Closes a StreamDlog when Enter is typed, first recording OK as its result.
 */
package com.valsaza.sypbatch.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

final class EnterKeyCloser extends KeyAdapter
{
    private StreamDlog dialog;

    EnterKeyCloser(StreamDlog dlog) {
        dialog = dlog;
    }

    /**
     * Invoked when a Character key is typed.
     */
    @Override
    public final void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == '\n') {
            // If acceptName returns false, the dialog stays open and the key does nothing.
            if (dialog.acceptName()) {
                dialog.new_result.result = JOptionPane.OK_OPTION;
                dialog.setVisible(false);
                dialog.dispose();
            }
        }
    }
}
