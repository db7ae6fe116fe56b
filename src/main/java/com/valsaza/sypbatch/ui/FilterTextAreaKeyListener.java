package com.valsaza.sypbatch.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Filters the jobs as the user types. Enter is consumed, so the area stays one line.
 */
final class FilterTextAreaKeyListener extends KeyAdapter
{
    private FilterTextArea area;

    FilterTextAreaKeyListener(FilterTextArea fta) {
        area = fta;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            e.consume();
        }
    }

    @Override
    public final void keyReleased(KeyEvent e) {
        area.fireFilterEvent();
    }
}
