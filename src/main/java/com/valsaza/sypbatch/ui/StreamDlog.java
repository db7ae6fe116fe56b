package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.api.SypbatchException;
import com.valsaza.sypbatch.common.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stream-dialog used to provide a name for a new stream. Validates the name and
 * checks that it is not one of the names already in use.
 */

public class StreamDlog extends JDialog implements ActionListener {
	private static final Logger logger = Logger.getLogger(StreamDlog.class.getName());

	private static final JLabel promptLabel = new JLabel("Please enter name of group:");
	private JTextField name_tf;
	private JButton ok_close;
	private JButton cxl_close;

	String[] existing_names;
	DialogResult new_result;

	// Constructor.
	public StreamDlog(JFrame frame, String title, String stream_name, String[] names_in_use, DialogResult result) {
		// Modal dialog, so the setVisible(true) at the end of the constructor blocks until the
		// dialog closes.
		super(frame, title, true);

		existing_names = names_in_use;
		new_result = result;
		name_tf = new JTextField(stream_name);
		ok_close = new JButton("OK");
		cxl_close = new JButton("Close");

		ok_close.addActionListener(this);
		cxl_close.addActionListener(this);

		JPanel button_panel = new JPanel();
		button_panel.add(cxl_close);
		button_panel.add(ok_close);

		// Gather vertical bar.
		Box vbox = Box.createVerticalBox();

		// Arrange.
		JPanel row_one = new JPanel();
		row_one.add(promptLabel);

		Box row_two = Box.createHorizontalBox();
		row_two.add(Box.createHorizontalStrut(20));
		row_two.add(name_tf);
		row_two.add(Box.createHorizontalStrut(20));

		vbox.add(row_one);
		vbox.add(row_two);
		vbox.add(button_panel);

		name_tf.addKeyListener(new EnterKeyCloser(this));

		// Show the dialog.
		getContentPane().add(vbox);
		pack();
		Util.centerDlog(this);
		setResizable(false);
		// Must stay last. For a modal dialog this call blocks until the dialog is hidden, so
		// everything above must be in place first.
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean close = false;
		Component src = (Component) e.getSource();

		if (src == ok_close) {
			// OK is marked only once the name is accepted, so a rejected name leaves the result as
			// it was while the dialog stays open.
			close = acceptName();
			if (close) {
				new_result.result = JOptionPane.OK_OPTION;
			}
		} else if (src == cxl_close) {
			new_result.result = JOptionPane.CANCEL_OPTION;
			close = true;
		}

		// Close as-needed...
		if (close) {
			setVisible(false);
			this.dispose();
		}
	}

	/*
	 * Accept or reject the new stream name.
	 */
	final boolean acceptName() {
		boolean accepted = false;

		// Check for 'blank'.
		String nm = name_tf.getText();
		// Only the empty string is caught here. A name of only spaces goes on to the pattern
		// check.
		if (nm.equals("")) {
			JOptionPane.showMessageDialog(this, "Name cannot be blank.", "Blank Name", JOptionPane.ERROR_MESSAGE);
		} else {
			try {
				// Make sure name is kosher.
				final String re = "^[A-Za-z0-9_\\s]{1,32}\\s*$";
				final String explanation = "Group must be 1-32 alpha-numeric characters or spaces or underlines.";
				Util.validateTextField(re, nm, explanation);

				// Name must not already be in use.
				boolean name_exists = false;
				for (int ii = 0; ii < existing_names.length; ii++) {
					// Exact, case-sensitive comparison: "Nightly" is not treated as a duplicate of
					// "nightly".
					if (existing_names[ii].equals(nm)) {
						name_exists = true;
					}
				}
				if (name_exists) {
					JOptionPane.showMessageDialog(this, "A group with that name already exists.", "Name Already Used",
							JOptionPane.ERROR_MESSAGE);
				} else {
					// The name is stored only after it passes both checks.
					new_result.setName(nm);
					accepted = true;
				}
			} catch (SypbatchException se) {
				// A failed pattern check arrives as a SypbatchException, whose message is shown.
				JOptionPane.showMessageDialog(this, se.getMessage(), "Bad Group Name", JOptionPane.ERROR_MESSAGE);
			}
		}

		return accepted;
	}

}
