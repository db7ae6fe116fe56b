package com.valsaza.sypbatch.ui;

import javax.swing.JOptionPane;

/**
 * What a dialog returns: a JOptionPane option code and the name entered. Its Close button gives
 * CANCEL_OPTION; a dialog closed by its window's close box leaves CLOSED_OPTION.
 */
public class DialogResult {
	int result = JOptionPane.CLOSED_OPTION;
	private String name;

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
