/*
 * Loads four jobs once and then switches each filter of the jobs table on and off through its
 * widget, comparing the table's rows with the names expected. alpha sits in the new group G1, beta
 * is on-demand on AIX2 and suspended, gamma depends on alpha and has "needle" in its description,
 * and delta has none of these. The find, item and type helpers walk the frame's component tree,
 * and ServerControlTest reuses them and ui through a static import. The second test runs the GUI
 * in its own JVM in command-line mode and checks that the job client receives the command.
 */
package com.valsaza.sypbatch.ui;

import static com.valsaza.sypbatch.ui.GuiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.StreamTreeRoot;
import com.valsaza.sypbatch.common.msg.CommMsg;

/** The filters of the jobs table through their widgets, and command-line mode. */
class FilterTest {

	/**
	 * Shared with ServerControlTest, which assigns it through its static import.
	 */
	static SypbatchUI ui;

	/**
	 * Each parent name becomes a Dependency with the condition SUCC; all seven day flags are set
	 * and the command is "echo " plus the name.
	 */
	static JobDef job(String name, int group, String mach, boolean onDemand, String desc, String... parents) {
		ArrayList deps = new ArrayList();
		for (String p : parents) deps.add(new Dependency(p, "SUCC"));
		return new JobDef(name, group, desc, mach, "echo " + name, new boolean[] { true, true, true, true, true, true, true },
				"23:59", 1440, 30, onDemand, "", "", "", "", deps, new Timestamp(System.currentTimeMillis()));
	}

	@BeforeAll
	static void jobs() throws Exception {
		ui = GuiHarness.start();
		// G1 is made under the root and awaited, because alpha needs its id.
		SypbatchUI.serverConnection.assignStream("G1", StreamTreeRoot.ID);
		until(() -> SypbatchUI.getStream("G1") != null);
		SypbatchUI.serverConnection.loadJob(job("alpha", SypbatchUI.getStream("G1").id, "localhost", false, ""));
		SypbatchUI.serverConnection.loadJob(job("beta", 1, "AIX2", true, ""));
		SypbatchUI.serverConnection.loadJob(job("gamma", 1, "localhost", false, "a needle here", "alpha"));
		SypbatchUI.serverConnection.loadJob(job("delta", 1, "localhost", false, ""));
		until(() -> rows().size() == 4);
		// Suspends beta so that the SUSP state button has a single job to show.
		SypbatchUI.serverConnection.requestAction("susp", "beta");
		until(() -> "SUSP".equals(SypbatchUI.jobStatusStore.getState("beta").state));
	}

	static List<String> rows() {
		// Reads the model rather than the view, so the list is in the model's row order.
		JobTableModel m = (JobTableModel) ui.jobTable.getModel();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < m.getRowCount(); i++) names.add(m.getJobName(i));
		return names;
	}

	static void shows(String... names) throws Exception {
		try {
			// On timeout, the AssertionError from until is replaced by assertEquals on the latest
			// rows, so the failure shows expected and actual; if the rows match just in time, it
			// passes.
			until(() -> rows().equals(List.of(names)));
		} catch (AssertionError e) {
			assertEquals(List.of(names), rows());
		}
	}

	/** The first component under the frame (or the container given) of that class that matches. */
	static <T> T find(Container in, Class<T> type, Predicate<T> match) {
		// A JMenu keeps its items in its popup, so getMenuComponents is used for it; the search is
		// depth-first and returns a matching container before its children.
		for (Component c : in instanceof javax.swing.JMenu ? ((javax.swing.JMenu) in).getMenuComponents() : in.getComponents()) {
			if (type.isInstance(c) && match.test(type.cast(c))) return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, match);
				if (t != null) return t;
			}
		}
		return null;
	}

	static <T> T find(Class<T> type, Predicate<T> match) {
		// The content pane is searched before the menu bar.
		T t = find(ui.frame.getContentPane(), type, match);
		return t != null ? t : find(ui.frame.getJMenuBar(), type, match);
	}

	static JMenuItem item(String text) {
		return find(JMenuItem.class, i -> i.getText().equals(text));
	}

	/** Types the text at the end of the field, key by key, as the keyboard does. */
	static void type(JTextComponent field, String text) {
		for (char ch : text.toCharArray()) {
			// The typed event inserts the character; the release, with the character's key code,
			// reaches listeners that act on key release.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
		}
	}

	@Test
	void everyFilterNarrowsTheJobsTable() throws Exception {
		// All four show, in name order.
		shows("alpha", "beta", "delta", "gamma");
		// text, then its close box
		FilterTextArea text = find(FilterTextArea.class, f -> true);
		// "ta" occurs only in beta and delta.
		onEdt(() -> { type(text, "ta"); return null; });
		shows("beta", "delta");
		onEdt(() -> { text.cb.doClick(); return null; });
		shows("alpha", "beta", "delta", "gamma");
		// on-demand jobs hidden while the toggle is down
		OnDemandToggleBtn onDemand = find(OnDemandToggleBtn.class, b -> true);
		// beta is the only on-demand job; the second click restores it.
		onEdt(() -> { onDemand.doClick(); return null; });
		shows("alpha", "delta", "gamma");
		onEdt(() -> { onDemand.doClick(); return null; });
		// a group in the tree
		JTree tree = find(StreamTree.class, t -> true);
		onEdt(() -> { for (int r = 0; r < tree.getRowCount(); r++) if (tree.getPathForRow(r).getLastPathComponent().toString().equals("G1")) tree.setSelectionRow(r); return null; });
		shows("alpha");
		onEdt(() -> { tree.clearSelection(); return null; });
		// a client, then ALL, the first row though AIX2 sorts before it
		MachineTable clients = find(MachineTable.class, t -> true);
		// indexOfMachine gives AIX2's row, and beta is the only job on that client.
		onEdt(() -> { int r = ui.machineTableModel.indexOfMachine("AIX2"); clients.setRowSelectionInterval(r, r); return null; });
		shows("beta");
		onEdt(() -> { clients.setRowSelectionInterval(0, 0); return null; });
		shows("alpha", "beta", "delta", "gamma");
		// a state button on and off again
		StateButtonCounterPanel susp = find(StateButtonCounterPanel.class, p -> p.counter.text.equals("SUSP"));
		for (int i = 0; i < 2; i++) {
			// A single MOUSE_CLICKED event at (5, 5): the first pass shows only the suspended
			// beta, and the second restores all.
			onEdt(() -> { susp.dispatchEvent(new java.awt.event.MouseEvent(susp, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)); return null; });
			shows(i == 0 ? new String[] { "beta" } : new String[] { "alpha", "beta", "delta", "gamma" });
		}
		// full-text search from the Tools menu, Go, then the panel's close box
		onEdt(() -> { item("Full Text Search...").doClick(); return null; });
		SearchPanel search = find(SearchPanel.class, p -> true);
		// The editable JTextArea is chosen so that read-only ones are skipped; "needle" occurs
		// only in gamma's description.
		onEdt(() -> { find(search, JTextArea.class, t -> t.isEditable()).setText("needle"); search.search_btn.click(); return null; });
		shows("gamma");
		onEdt(() -> { find(search, CloseBox.class, b -> true).doClick(); return null; });
		shows("alpha", "beta", "delta", "gamma");
		// connection graph of the selected job; the other filters are off meanwhile
		ConnGraphToggleBtn graph = find(ConnGraphToggleBtn.class, b -> true);
		// Row 0 is alpha, and its graph holds alpha and its dependant gamma.
		onEdt(() -> { ui.jobTable.setRowSelectionInterval(0, 0); graph.doClick(); return null; });
		shows("alpha", "gamma");
		assertFalse(onEdt(() -> text.isEnabled()));
		onEdt(() -> { graph.doClick(); return null; });
		shows("alpha", "beta", "delta", "gamma");
	}

	@Test
	void commandLineModeSendsTheActionAndExits() throws Exception {
		// Arguments are the job delta and the action strt; output goes to SypbatchUI.log.
		Process cli = GuiHarness.java(SypbatchUI.class.getName(), "delta", "strt");
		// After 60 s the process is killed, so the exit-code check below fails rather than hangs.
		if (!cli.waitFor(60, TimeUnit.SECONDS)) cli.destroyForcibly();
		assertEquals(0, cli.waitFor());
		// The job client receives the command held in delta's definition.
		assertEquals("echo delta", client.next(CommMsg.class, m -> m.job.equals("delta")).comm);
	}
}
