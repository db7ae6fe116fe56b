package com.valsaza.sypbatch.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the button's fireFilterEvent; the event details are not used.
 */
final class ConnGraphToggleListener implements ActionListener
{
    private ConnGraphToggleBtn button;

    ConnGraphToggleListener(ConnGraphToggleBtn b) {
        button = b;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        button.fireFilterEvent();
    }

}
