/*
 * Paints the 3-D face behind one state counter, reading the counter's shared selected, hovered,
 * color and label fields on each repaint. A selected counter gets a light gray fill, a sunken
 * bevel and a brighter label. An unselected counter shows a raised bevel only while hovered and
 * enabled, and its label goes back to the plain color.
 */
package com.valsaza.sypbatch.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * Custom drawing panel that renders 3-D border when-needed.
 */

class StateButtonCounterPanel extends JPanel {
	final StateButtonBar bar;
	final StateButtonCounter counter;

	StateButtonCounterPanel(StateButtonCounter counter, StateButtonBar bar) {
		this.counter = counter;
		this.bar = bar;
	}

	@Override
	protected void paintComponent(Graphics g) {

		Graphics2D gc = (Graphics2D) g;
		Paint p = gc.getPaint();

		// One less than the size, so the right and bottom bevel lines fall on the last pixel
		// inside the panel.
		int yw = this.getHeight() - 1;
		int xw = this.getWidth() - 1;
		if (counter.selected) {
			gc.setPaint(Color.gray.brighter());
			gc.fillRect(0, 0, xw, yw);
			gc.setPaint(Color.gray);
			gc.drawLine(0, 0, xw, 0);
			gc.drawLine(0, 0, 0, yw);
			gc.setPaint(Color.white);
			gc.drawLine(xw, 0, xw, yw);
			gc.drawLine(0, yw, xw, yw);
			counter.label.setForeground(counter.color.brighter());
		} else {
			if (counter.hovered && this.isEnabled()) {
				gc.setPaint(Color.white);
				gc.drawLine(0, 0, xw, 0);
				gc.drawLine(0, 0, 0, yw);
				gc.setPaint(this.getBackground().darker());
				gc.drawLine(xw, 0, xw, yw);
				gc.drawLine(0, yw, xw, yw);
			}
			counter.label.setForeground(counter.color);
		}

		// Restores the caller's paint so later painting on this Graphics is not left gray or
		// white.
		gc.setPaint(p);
	}
}
