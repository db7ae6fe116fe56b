package com.valsaza.sypbatch.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the button's filter listeners; the event details are not used.
 */
final class OnDemandToggleListener implements ActionListener
{
    private OnDemandToggleBtn button;

    OnDemandToggleListener(OnDemandToggleBtn b) {
        button = b;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        OnDemandToggleBtn.fireFilterEvent(button);
    }

}
