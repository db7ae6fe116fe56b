package com.valsaza.sypbatch.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * One state button of the state bar: the state code (or ALL) and its job count. A click toggles
 * it and re-filters the jobs table.
 */
class StateButtonCounter extends MouseAdapter {
	final StateButtonBar bar;
	final String text;
	/**
	 * Never null; the ALL button, which has no state colour, is black.
	 */
	final Color color;
	final JLabel label = new JLabel();
	boolean selected = false;
	boolean hovered = false;
	private boolean enabled = true;
	private int count = 0;
	private StateButtonCounterPanel panel;

	/**
	 * The byte argument is unused; it only tells a state button from the ALL button.
	 */
	StateButtonCounter(StateButtonBar bar, String text, Color color, byte dummy) {
		this(bar, text, color);
	}

	StateButtonCounter(StateButtonBar bar, String text, Color color) {
		this.bar = bar;
		this.text = text;
		this.color = (color == null) ? Color.black : color;
		label.setFont(label.getFont().deriveFont(Font.PLAIN, 11f));
		setCount(0);
	}

	/**
	 * Adds the button to the bar, in a panel that draws its raised or pressed look.
	 */
	final void addTo(StateButtonBar bar) {
		panel = new StateButtonCounterPanel(this, bar);
		panel.setOpaque(false);
		panel.setBorder(StateButtonBar.emptyBorder);
		panel.add(label);
		panel.addMouseListener(this);
		bar.add(panel);
	}

	final void resetFont() {
		label.setFont(label.getFont().deriveFont(Font.BOLD));
	}

	final void highlight() {
		selected = true;
		panel.repaint();
	}

	final void unhighlight() {
		selected = false;
		panel.repaint();
	}

	final void reset() {
		setCount(0);
	}

	final void increment(String state) {
		if (state.equals(text)) {
			setCount(count + 1);
		}
	}

	final int getCount() {
		return count;
	}

	final void setCount(int count) {
		this.count = count;
		label.setText(text + " " + count);
	}

	final void setEnabledState(boolean enabled) {
		this.enabled = enabled;
		label.setEnabled(enabled);
		panel.setEnabled(enabled);
		panel.repaint();
	}

	/**
	 * ALL on saves and clears the state selection, ALL off restores it. A state turned on turns
	 * ALL off; when the last state is turned off, ALL comes back on.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (!enabled) {
			return;
		}
		if (this == bar.all_ctr) {
			if (selected) {
				unhighlight();
				bar.setSelectionSuspended(false);
				bar.syncAllCounter(false);
			} else {
				highlight();
				bar.setSelectionSuspended(true);
			}
		} else {
			if (selected) {
				unhighlight();
			} else {
				highlight();
			}
			bar.syncAllCounter(selected);
		}
		StateButtonBar.fireFilterChanged(bar);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		hovered = true;
		panel.repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hovered = false;
		panel.repaint();
	}
}
