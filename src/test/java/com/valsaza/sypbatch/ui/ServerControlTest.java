/*
 * Runs in @Order sequence: pausing and resuming schedule polling, saving the server connection
 * settings, the About and Help windows, the forum item, the trial-gated items, and shutting the
 * server down last, because the earlier tests need the server running. ui, find and item come from
 * FilterTest through a static import. Dialogs are found among all windows by class or title and
 * answered by clicking their buttons on the event dispatch thread; items that open a modal dialog
 * are clicked with clickLater, so the test thread can answer it.
 */
package com.valsaza.sypbatch.ui;

import static com.valsaza.sypbatch.ui.FilterTest.*;
import static com.valsaza.sypbatch.ui.GuiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.FileReader;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Tools and Help menus, the status bar's pause item and the trial-gated items; shutting the server down last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerControlTest {

	@BeforeAll
	static void gui() throws Exception {
		ui = GuiHarness.start();
	}

	/** The first showing window that matches, waited for up to 10 s. */
	static Window window(Predicate<Window> match) throws Exception {
		// The loop's update both counts and sleeps, so a miss waits 100 ms and the search gives up
		// after 100 passes.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && match.test(w)) return w;
		throw new AssertionError("no such window");
	}

	static Window dialog(String title) throws Exception {
		return window(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
	}

	static void press(Window w, String button) throws Exception {
		onEdt(() -> { find(w, JButton.class, b -> button.equals(b.getText())).doClick(); return null; });
	}

	/** Clicks on the event thread without waiting, for items that open a modal dialog. */
	static void clickLater(AbstractButton b) {
		javax.swing.SwingUtilities.invokeLater(b::doClick);
	}

	@Test
	@Order(1)
	void pauseIsRefusedWhileAJobPendsThenPausesFromToolsAndResumesFromTheStatusBar() throws Exception {
		// A pending job makes the server refuse to pause; resetting it to REDY lets the pause go
		// through.
		SypbatchUI.serverConnection.loadJob(job("p", 1, "localhost", true, ""));
		until(() -> SypbatchUI.jobStatusStore.getState("p") != null);
		SypbatchUI.serverConnection.requestAction("pend", "p");
		until(() -> "PEND".equals(SypbatchUI.jobStatusStore.getState("p").state));
		clickLater(ui.pauseScheduleItem);
		press(dialog("RUNN/PEND States Exist!"), "OK");
		SypbatchUI.serverConnection.requestAction("rset", "p");
		until(() -> "REDY".equals(SypbatchUI.jobStatusStore.getState("p").state));

		// Clicked and waited for, since no dialog is expected this time.
		onEdt(() -> { ui.pauseScheduleItem.doClick(); return null; });
		until(() -> !ui.serverStatusBar.isPolling() && ui.pauseScheduleItem.getText().equals("Resume Schedule Polling"));
		ServerStatusBar bar = ui.serverStatusBar;
		onEdt(() -> {
			// A right-button click with popupTrigger set opens the pause popup, whose resume item
			// is then clicked.
			bar.pause_val.dispatchEvent(new MouseEvent(bar.pause_val, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, true, MouseEvent.BUTTON3));
			assertTrue(bar.pause_pop.isVisible());
			bar.pause_resume_item.doClick();
			return null;
		});
		until(() -> ui.serverStatusBar.isPolling() && ui.pauseScheduleItem.getText().equals("Pause Schedule Polling"));
	}

	@Test
	@Order(2)
	void serverConnectionSettingsAreSaved() throws Exception {
		clickLater(item("Server Connection..."));
		Window settings = dialog("Server Connection");
		// The port field is found by its current text, the port that GuiHarness wrote.
		onEdt(() -> { find(settings, JTextField.class, f -> f.getText().equals("" + PORT)).setText("4444"); return null; });
		press(settings, "Save");
		press(dialog("Effective After Restart"), "OK");
		Properties saved = new Properties();
		saved.load(new FileReader("J2DGUI.properties"));
		assertEquals("4444", saved.getProperty("rensalor.server_port"));
		// The machine written by GuiHarness is kept unchanged.
		assertEquals("127.0.0.1", saved.getProperty("rensalor.server_machine"));
	}

	@Test
	@Order(3)
	void aboutAndHelpContentsOpen() throws Exception {
		onEdt(() -> { item("About Job2Do").doClick(); return null; });
		Window about = window(w -> w instanceof AboutDlog);
		// A mouse press on the About dialog closes it.
		onEdt(() -> { about.dispatchEvent(new MouseEvent(about, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)); return null; });
		until(() -> !about.isShowing());
		onEdt(() -> { item("Help Contents").doClick(); return null; });
		Window help = window(w -> w instanceof Frame && "Help".equals(((Frame) w).getTitle()));
		onEdt(() -> { help.dispose(); return null; });
	}

	@Test
	@Order(4)
	void forumItemGoesToTheBrowser() throws Exception {
		// Skipped where a browser could really open; otherwise the UI's logger must record a
		// message naming browse or Desktop, collected only while the item is clicked.
		Assumptions.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE),
				"would really browse");
		StringBuilder log = new StringBuilder();
		Logger logger = Logger.getLogger(SypbatchUI.class.getName());
		Handler h = new Handler() {
			public void publish(LogRecord r) { log.append(r.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(h);
		onEdt(() -> { item("Browse Job2Do Online Forum...").doClick(); return null; });
		logger.removeHandler(h);
		assertTrue(log.toString().contains("browse") || log.toString().contains("Desktop"), log.toString());
	}

	@Test
	@Order(5)
	void trialGatedItemsShowFeatureNotAvailable() throws Exception {
		// The toolbar holiday button is found by its tool tip.
		JButton holidays = find(JButton.class, b -> "Bring up holiday management dialog".equals(b.getToolTipText()));
		for (AbstractButton b : new AbstractButton[] { item("Check for Updates..."), item("Manage Holidays..."), holidays,
				item("Export Job Data..."), item("Import Job Data...") }) {
			onEdt(() -> { b.doClick(); return null; });
			press(window(w -> w instanceof FeatureNotAvailDlog), "OK");
			// Waits for the dialog to go, so that the next pass does not find the old one.
			until(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof FeatureNotAvailDlog));
		}
	}

	@Test
	@Order(6)
	void shutDownEndsTheServerCleanly() throws Exception {
		until(() -> ui.serverStatusBar.connected && ui.shutDownItem.isEnabled());
		clickLater(ui.shutDownItem);
		press(dialog("Shut Down Server?"), "Yes");
		// The server process must end within 30 s with exit code 0.
		assertTrue(GuiHarness.server.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, GuiHarness.server.exitValue());
		// The GUI notices the lost connection and disables the item.
		until(() -> !ui.serverStatusBar.connected && !ui.shutDownItem.isEnabled());
	}
}
