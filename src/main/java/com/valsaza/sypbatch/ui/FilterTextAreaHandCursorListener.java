package com.valsaza.sypbatch.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor while the pointer is over the filter text area.
 */
final class FilterTextAreaHandCursorListener extends MouseAdapter
{
    private FilterTextArea area;

    FilterTextAreaHandCursorListener(FilterTextArea fta) {
        area = fta;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        area.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        area.setCursor(Cursor.getDefaultCursor());
    }
}
