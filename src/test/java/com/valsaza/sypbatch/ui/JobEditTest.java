/*
 * Compiles a small plug-in panel before the GUI starts, then drives the job editor against one GUI
 * and job store shared by all tests. It saves a new command-line job and a plug-in job from the
 * Plug-In submenu, opens a failed job with a double click to check its run history and log, and
 * renames it by saving under a new name. Methods without @Order take JUnit's default order value,
 * so the limit test with Integer.MAX_VALUE runs after the others, once their jobs count toward the
 * 25.
 */
package com.valsaza.sypbatch.ui;

import static com.valsaza.sypbatch.ui.GuiHarness.*;
import static com.valsaza.sypbatch.ui.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.MethodOrderer;

import com.valsaza.sypbatch.common.JobDef;

/** The job editor: new command-line and plug-in jobs, editing with the run history, the trial's job limit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobEditTest {

	static SypbatchUI ui;

	/** A GUI plug-in in the default package, compiled into plugins/ before the GUI starts. */
	@BeforeAll
	static void start() throws Exception {
		Files.createDirectories(Path.of("plugins"));
		// getClientPluginClass gives EchoCmd, which the saved job's cli_class is checked against.
		Files.writeString(Path.of("plugins/EchoPanel.java"), "public class EchoPanel extends com.valsaza.sypbatch.api.AbstractJobCmdPanel {\n"
				+ " javax.swing.JTextField f = new javax.swing.JTextField(20);\n"
				+ " public EchoPanel() { add(f); f.addKeyListener(this); }\n"
				+ " public String getText() { return f.getText(); }\n"
				+ " public void initText(String t) { orig_cmd_txt = t; f.setText(t); }\n"
				+ " public void insertText(String t) { f.setText(f.getText() + t); }\n"
				+ " public void validateCommand() { }\n"
				+ " public String getClientPluginClass() { return \"EchoCmd\"; }\n"
				+ " public String getMenuTitle() { return \"Echo Job\"; }\n"
				+ " public boolean supportsPreview() { return false; }\n"
				+ " public void addUndoableEditListener(com.valsaza.sypbatch.api.UndoEditListener l) { }\n}\n");
		// The compiler returns 0 on success; the test class path lets AbstractJobCmdPanel resolve.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", "plugins", "-cp",
				System.getProperty("java.class.path"), "plugins/EchoPanel.java"));
		// PluginLoader loads plug-ins by name from the class path, where the README puts plugins/;
		// the test JVM's class path holds test-classes, so the class goes there too.
		Path classes = Path.of(JobEditTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(Path.of("plugins/EchoPanel.class"), classes.resolve("EchoPanel.class"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ui = GuiHarness.start();
	}

	/** Fills the editor's name, client and command, ticks Monday and saves. */
	static void fillAndSave(String name, String command) {
		type(text(ui, "Name:"), name);
		type(text(ui, "Client:"), "localhost");
		type(text(ui, "Command:"), command);
		// Ticking MON sets days[1], which the first test checks.
		find(ui.jobDefPanel, JCheckBox.class, b -> b.getText().equals("MON")).doClick();
		menu(ui, "Jobs", "Save Job");
	}

	@Test
	void newCommandLineJobIsSaved() throws Exception {
		onEdt(() -> {
			menu(ui, "Jobs", "New Command Line Job");
			fillAndSave("cl1", "echo cl1");
			return null;
		});
		until(() -> rowOf(ui, "cl1") >= 0);
		JobDef jd = SypbatchUI.jobStore.getJobDef("cl1");
		// The double space comes from an empty cli_class; a null one would print "null".
		assertEquals("echo cl1 localhost  true", jd.comm + " " + jd.mach + " " + jd.cli_class + " " + jd.days[1]);
		assertEquals("REDY", state("cl1"));
	}

	@Test
	void newPlugInJobKeepsItsClasses() throws Exception {
		onEdt(() -> {
			menu(ui, "Jobs", "New Plug-In Job", "Echo Job");
			fillAndSave("pl1", "hello");
			return null;
		});
		until(() -> SypbatchUI.jobStore.getJobDef("pl1") != null);
		JobDef jd = SypbatchUI.jobStore.getJobDef("pl1");
		// gui_class is the panel's class and cli_class the name that the panel returns.
		assertEquals("hello EchoPanel EchoCmd", jd.comm + " " + jd.gui_class + " " + jd.cli_class);
	}

	@Test
	void editorShowsTheRunsAndTheirLogsAndRenames() throws Exception {
		SypbatchUI.serverConnection.loadJob(job("ed1"));
		until(() -> rowOf(ui, "ed1") >= 0 && ui.machineTableModel.getState("localhost") == 1);
		// The test plays the client: it acknowledges the start, then reports exit code 4, which
		// leaves the job in FAIL.
		SypbatchUI.serverConnection.requestComm("ed1", "strt");
		ack("ed1", "strt", "akst");
		until(() -> "RUNN".equals(state("ed1")));
		result("ed1", 4, "out of ed1", "");
		until(() -> "FAIL".equals(state("ed1")));

		onEdt(() -> {
			Rectangle r = row(ui, "ed1");
			mouse(ui.jobTable, MouseEvent.MOUSE_PRESSED, r.x + 5, r.y + 5, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
			mouse(ui.jobTable, MouseEvent.MOUSE_RELEASED, r.x + 5, r.y + 5, 0, MouseEvent.BUTTON1);
			// A press, a release and then a click with a count of 2 make a double click, which
			// opens the editor.
			ui.jobTable.dispatchEvent(new MouseEvent(ui.jobTable, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		until(() -> ui.jobDefPanel != null && ui.jobDefPanel.hist_tbl.getRowCount() == 1);
		// Column 3 holds the exit code and column 4 the state.
		assertEquals("4 FAIL", onEdt(() -> ui.jobDefPanel.hist_tbl.getValueAt(0, 3) + " " + ui.jobDefPanel.hist_tbl.getValueAt(0, 4)));
		SwingUtilities.invokeLater(() -> {
			// Selects the second tab so that the history table is showing before the right click.
			find(ui.jobDefPanel, JTabbedPane.class, t -> true).setSelectedIndex(1);
			rightClick(ui.jobDefPanel.hist_tbl, 5, 5);
			popupItem("Get Stdout Log...");
		});
		assertTrue(logDialog().matches("ed1/stdout/FAIL/.*\nout of ed1"));

		onEdt(() -> {
			type(text(ui, "Name:"), "ed2");
			type(text(ui, "Description:"), "renamed");
			menu(ui, "Jobs", "Save Job");
			return null;
		});
		until(() -> rowOf(ui, "ed2") >= 0 && rowOf(ui, "ed1") < 0);
		assertEquals("renamed", SypbatchUI.jobStore.getJobDef("ed2").desc);
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void theTwentySixthJobIsRefused() throws Exception {
		// Loads from the current count up to 25; with 3 jobs already stored, it adds lim3 to
		// lim24.
		for (int i = SypbatchUI.jobStore.getJobDefs().size(); i < 25; i++)
			SypbatchUI.serverConnection.loadJob(job("lim" + i));
		until(() -> SypbatchUI.jobStore.getJobDefs().size() == 25);
		// Closes any open editor, so a null jobDefPanel afterwards shows that no new one was
		// opened.
		onEdt(() -> { SypbatchUI.closeJobDefPanel(); return null; });
		SwingUtilities.invokeLater(() -> menu(ui, "Jobs", "New Command Line Job"));
		assertEquals("Job Limit Reached", answer("OK"));
		assertNull(ui.jobDefPanel);
	}
}
