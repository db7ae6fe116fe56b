/*
 * Walks one job through each item of the job popup, waiting after each for the state that the
 * server sends back. For start and kill, the test plays the job client with ack and result, taking
 * the job from WSTR to RUNN to DEAD, and from RUNN to SUCC with logs that are then read through
 * the popup. Finally it clones a1 into a2, which depends on a1, and checks that a1 cannot be
 * deleted while a2 exists.
 */
package com.valsaza.sypbatch.ui;

import static com.valsaza.sypbatch.ui.GuiHarness.*;
import static com.valsaza.sypbatch.ui.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The job popup of the jobs table: each action through the server, and the job client for start and kill. */
class JobActionsTest {

	static SypbatchUI ui;

	/** Right click on the job's row, then the item; a dialog it opens is answered and its title given. */
	static String act(String job, String item, String answer) throws Exception {
		// Posted without waiting, so a dialog that the item opens does not block the thread that
		// answers it.
		SwingUtilities.invokeLater(() -> {
			Rectangle r = row(ui, job);
			rightClick(ui.jobTable, r.x + 5, r.y + 5);
			popupItem(item);
		});
		// A null answer means that no dialog is expected.
		return answer == null ? null : answer(answer);
	}

	static void act(String job, String item, String answer, String state) throws Exception {
		act(job, item, answer);
		until(() -> state.equals(state(job)));
	}

	@Test
	void eachPopupActionReachesTheServerAndComesBack() throws Exception {
		ui = GuiHarness.start();
		SypbatchUI.serverConnection.loadJob(job("a1"));
		until(() -> rowOf(ui, "a1") >= 0 && ui.machineTableModel.getState("localhost") == 1);

		// Each step gives the item, the dialog answer (or null when there is none), and the state
		// awaited; only Reset asks for confirmation.
		String[][] steps = { { "Set to Pend", null, "PEND" }, { "Reset", "Yes", "REDY" }, { "Suspend", null, "SUSP" },
				{ "Unsuspend", null, "REDY" }, { "Deactivate", null, "DEAC" }, { "Reactivate", null, "REDY" },
				{ "Start", null, "WSTR" } };
		for (String[] step : steps)
			act("a1", step[0], step[1], step[2]);
		ack("a1", "strt", "akst");
		until(() -> "RUNN".equals(state("a1")));
		act("a1", "Kill", null, "WKIL");
		ack("a1", "kill", "akkl");
		until(() -> "DEAD".equals(state("a1")));
		act("a1", "Get OS Error...", null);
		assertTrue(logDialog().startsWith("a1/oserr/DEAD/"));

		act("a1", "Set to Success", null, "SUCC");
		act("a1", "Set to Failure", null, "FAIL");
		act("a1", "Start", null, "WSTR");
		ack("a1", "strt", "akst");
		until(() -> "RUNN".equals(state("a1")));
		result("a1", 0, "out of a1", "err of a1");
		until(() -> "SUCC".equals(state("a1")));
		act("a1", "Get Stdout Log...", null);
		assertTrue(logDialog().matches("a1/stdout/SUCC/.*\nout of a1"));
		act("a1", "Get Stderr Log...", null);
		assertTrue(logDialog().endsWith("\nerr of a1"));

		// The clone, named a2 and depending on a1, keeps a1 from being deleted.
		act("a1", "Clone", null);
		until(() -> ui.jobDefPanel != null && text(ui, "Name:").getText().isEmpty());
		onEdt(() -> {
			type(text(ui, "Name:"), "a2");
			((javax.swing.JTable) find(ui.jobDefPanel, javax.swing.JTable.class, t -> true)).setValueAt("a1", 0, 0);
			menu(ui, "Jobs", "Save Job");
			return null;
		});
		until(() -> SypbatchUI.jobStore.getJobDef("a2") != null);
		assertEquals("echo a1", SypbatchUI.jobStore.getJobDef("a2").comm);
		// Refused while a2 still depends on a1.
		assertEquals("Delete Dependencies First", act("a1", "Delete", "OK"));
		act("a2", "Delete", "Yes");
		until(() -> SypbatchUI.jobStore.getJobDef("a2") == null && rowOf(ui, "a2") < 0);
		assertNotNull(SypbatchUI.jobStore.getJobDef("a1"));
	}
}
