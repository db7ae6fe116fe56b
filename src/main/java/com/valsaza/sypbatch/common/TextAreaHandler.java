/*
 * Appends formatted log records to a Swing text area, keeping it near 50000 characters by dropping
 * whole lines from the front. Records are ignored until setTextArea supplies the area.
 */
package com.valsaza.sypbatch.common;

import java.awt.Font;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.JTextArea;

public class TextAreaHandler extends Handler {

	private String lineSeparator = System.getProperty("line.separator");
	private JTextArea textArea;

	private static TextAreaHandler instance = null;
	
	public TextAreaHandler() {
		setFormatter(new SimpleFormatter());
		// Each construction replaces the shared instance, so getInstance returns the most recently
		// built handler.
		instance = this;
	}
	
	public static TextAreaHandler getInstance(){
		if (instance == null)
			instance = new TextAreaHandler();
		return instance;
	}

	public void setTextArea(JTextArea textArea) {
		this.textArea = textArea;
		textArea.setEditable(false);
		/** monospaced font for the log output **/
		Font font = new Font("Lucida Sans Typewriter", Font.PLAIN, 11);
		textArea.setFont(font);
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if ((textArea == null) || !isLoggable(record))
			return;

		String message = null;
		try {
			message = getFormatter().format(record);
		} catch (Exception exception) {
			reportError(null, exception, ErrorManager.FORMAT_FAILURE);
		}

		/** trim the beginning of the textArea if too long **/
		String currText = textArea.getText();
		int trimIndex = 0;
		int currTextLen = currText.length();
		int newLen = currTextLen + message.length();
		// Each loop step moves trimIndex just past the next line separator until the kept text
		// plus the message fits; e.g. 49990 chars plus a 20-char message needs at least 10
		// dropped. With no separator left, indexOf gives -1, trimIndex becomes 0 and nothing is
		// trimmed.
		if (newLen > 50000) {
			while ((trimIndex >= 0) && trimIndex < currTextLen
					&& ((newLen - trimIndex) > 50000))
				trimIndex = currText.indexOf(lineSeparator, trimIndex) + 1;
			/**
			 * if we found a position to trim the beginning of the text,
			 * remove everything before it
			 **/
			if ((trimIndex > 0) && (trimIndex < currTextLen))
				textArea.replaceRange("", 0, trimIndex);
		}
		try {
			textArea.append(message);
			// Moving the caret to the end scrolls the area to the newest record.
			textArea.setCaretPosition(textArea.getText().length());
		} catch (Exception exception) {
			reportError(null, exception, ErrorManager.WRITE_FAILURE);
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}
}
