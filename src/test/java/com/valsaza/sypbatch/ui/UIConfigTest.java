/*
 * Checks that on a first start with no settings file, cancelling the settings dialog after typing
 * into its fields makes the load fail and writes no J2DGUI.properties. The load runs on a pool
 * thread while the test finds the dialog, fills every text field with "4444" and presses Cancel on
 * the EDT.
 */
package com.valsaza.sypbatch.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UIConfigTest {

	@Test
	void cancellingTheFirstStartDialogSavesNothingTyped() throws Exception {
		new File("J2DGUI.properties").delete();
		// loadConfig blocks while its dialog is open, so it runs off the test thread; a thrown
		// exception is returned rather than rethrown, so null from loaded.get() means the load
		// succeeded.
		CompletableFuture<Exception> loaded = CompletableFuture.supplyAsync(() -> {
			try {
				new UIConfig().loadConfig("gui");
				return null;
			} catch (Exception e) {
				return e;
			}
		});
		JDialog dialog = null;
		// Polls every 100 ms for up to about 10 s; if no dialog shows, shown stays null and
		// cancelIn fails.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
		}
		JDialog shown = dialog;
		// Swing components are touched only on the EDT, and invokeAndWait returns after the Cancel
		// click has run.
		SwingUtilities.invokeAndWait(() -> cancelIn(shown));
		assertNotNull(loaded.get(), "no settings: the start fails");
		assertFalse(new File("J2DGUI.properties").exists(), "and nothing was saved for the next start");
	}

	/** Types into every field, then presses Cancel. */
	static void cancelIn(java.awt.Container c) {
		// Depth-first in component order, so only fields that come before the Cancel button are
		// filled before the click.
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof javax.swing.JTextField)
				((javax.swing.JTextField) child).setText("4444");
			else if (child instanceof AbstractButton && "Cancel".equals(((AbstractButton) child).getText()))
				((AbstractButton) child).doClick();
			else if (child instanceof java.awt.Container) cancelIn((java.awt.Container) child);
		}
	}
}
