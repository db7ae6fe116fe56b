package com.valsaza.sypbatch.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the default cursor over the close box, which takes its cursor from the text area.
 */
final class FilterTextAreaDefaultCursorListener extends MouseAdapter
{
    private FilterTextArea area;

    FilterTextAreaDefaultCursorListener(FilterTextArea fta) {
        area = fta;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        area.setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        // The pointer goes back over the text area.
        area.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
