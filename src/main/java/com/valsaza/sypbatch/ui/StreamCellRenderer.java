/*
 * Draws stream-tree labels with the default renderer, then overrides its colors. A selected row
 * gets the dark background and any other row a white one. The text is always black, and the label
 * is enabled only while the tree is.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.MyColor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Stream cellrenderer (that is, the text part). Custom colors according to
 * whether selected, if-enabled, etc.
 */

public class StreamCellRenderer extends DefaultTreeCellRenderer {
	public StreamCellRenderer() {
		super();
		setOpaque(false);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// Both branches set the same backgrounds, so only the enabled flag follows the tree.
		if (tree.isEnabled()) {
			component.setEnabled(true);
			if (sel) {
				component.setBackground(MyColor.BKGD_DK);
			} else {
				component.setBackground(Color.white);
			}
		} else {
			component.setEnabled(false);
			if (sel) {
				component.setBackground(MyColor.BKGD_DK);
			} else {
				component.setBackground(Color.white);
			}
		}
		// Set after the branches so selected and unselected rows alike get black text.
		component.setForeground(Color.black);

		return component;

	}

}
