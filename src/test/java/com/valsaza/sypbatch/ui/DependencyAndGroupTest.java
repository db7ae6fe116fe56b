/*
 * Drives the running GUI as a user would, against the server, job client and GUI that GuiHarness
 * starts. The first test ctrl-drags from one job row to another to add a dependency, then removes
 * it through the popup of its arrow. The second test makes groups in the group tree through the
 * New Group dialog, drags one group under another, drags a job onto a group, renames a group and
 * deletes groups. Widgets are read and changed on the event dispatch thread through onEdt, until
 * or invokeLater, and each effect is awaited with until because changes come back from the server
 * asynchronously. Items that open a dialog are posted with invokeLater, so the test thread stays
 * free to answer it.
 */
package com.valsaza.sypbatch.ui;

import static com.valsaza.sypbatch.ui.GuiHarness.*;
import static com.valsaza.sypbatch.ui.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Dependencies drawn and removed in the jobs table; groups made, moved, renamed and deleted. */
class DependencyAndGroupTest {

	/**
	 * Set once before all tests and shared by both of them.
	 */
	static SypbatchUI ui;

	@BeforeAll
	static void start() throws Exception {
		ui = GuiHarness.start();
	}

	@Test
	void ctrlDragAddsADependencyAndTheArrowsPopupRemovesIt() throws Exception {
		SypbatchUI.serverConnection.loadJob(job("p"));
		SypbatchUI.serverConnection.loadJob(job("c"));
		until(() -> rowOf(ui, "p") >= 0 && rowOf(ui, "c") >= 0);
		onEdt(() -> {
			Rectangle p = row(ui, "p"), c = row(ui, "c");
			int ctrl = MouseEvent.CTRL_DOWN_MASK;
			// Press on p and drag to c with Ctrl held; the +5 offsets keep each point inside its
			// row's rectangle.
			mouse(ui.jobTable, MouseEvent.MOUSE_PRESSED, p.x + 5, p.y + 5, ctrl | MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
			mouse(ui.jobTable, MouseEvent.MOUSE_DRAGGED, c.x + 5, c.y + 5, ctrl | MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
			// The release still carries Ctrl but not BUTTON1_DOWN_MASK, as a real button release
			// does.
			mouse(ui.jobTable, MouseEvent.MOUSE_RELEASED, c.x + 5, c.y + 5, ctrl, MouseEvent.BUTTON1);
			return null;
		});
		// The dependency is stored on the child c and names the parent p.
		until(() -> SypbatchUI.jobStore.getJobDef("c").deps.size() == 1);
		assertEquals("p", ((com.valsaza.sypbatch.common.Dependency) SypbatchUI.jobStore.getJobDef("c").deps.get(0)).job);

		// With c selected its arrow from p is drawn, 10 px into the dependencies column.
		SwingUtilities.invokeLater(() -> {
			Rectangle p = row(ui, "p"), c = row(ui, "c");
			ui.jobTable.setRowSelectionInterval(rowOf(ui, "c"), rowOf(ui, "c"));
			// Paints at once, so the arrow for the new selection is drawn before the mouse reaches
			// it.
			ui.jobTable.paintImmediately(ui.jobTable.getVisibleRect());
			// y lies midway between the centres of the two rows, (p.y + h/2 + c.y + h/2) / 2; for
			// example, with p.y 0, c.y 16 and height 16 it gives 16.
			int x = ui.jobTable.getCellRect(0, 8, false).x + 10, y = (p.y + c.y + p.height) / 2;
			mouse(ui.jobTable, MouseEvent.MOUSE_MOVED, x, y, 0, MouseEvent.NOBUTTON);
			rightClick(ui.jobTable, x, y);
			// The arrow's popup item is named parent => child.
			popupItem("p => c");
		});
		until(() -> SypbatchUI.jobStore.getJobDef("c").deps.isEmpty());
	}

	/** The group's shown path in the group tree, or null. */
	static TreePath path(String name) {
		// The predicate accepts any StreamTree, so the first one found is used.
		StreamTree tree = find(StreamTree.class, t -> true);
		// Only shown rows are searched, so a group inside a collapsed parent gives null; when
		// names repeat, the first row wins.
		for (int i = 0; i < tree.getRowCount(); i++)
			if (tree.getPathForRow(i).getLastPathComponent().toString().equals(name)) return tree.getPathForRow(i);
		return null;
	}

	/** The group's row in the group tree, or null. */
	static Rectangle node(String name) {
		// The bounds are in the tree's own coordinates, as drag and rightClick expect.
		return path(name) == null ? null : find(StreamTree.class, t -> true).getPathBounds(path(name));
	}

	/** A real drag with the mouse, between two points of on-screen components. */
	static void drag(Component from, Rectangle a, Component to, Rectangle b) throws Exception {
		// Robot sends real operating-system input, so the components must be showing on screen;
		// autoDelay waits 30 ms after each event.
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		Point s = onEdt(() -> from.getLocationOnScreen()), t = onEdt(() -> to.getLocationOnScreen());
		// Each point is 8 px in from the left edge and at the vertical middle of its rectangle.
		s.translate(a.x + 8, a.y + a.height / 2);
		t.translate(b.x + 8, b.y + b.height / 2);
		robot.mouseMove(s.x, s.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Moves in ten steps so that the drag is seen as a gesture; with s.x 100 and t.x 200 it
		// visits 110, 120 and so on up to exactly 200.
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(s.x + (t.x - s.x) * i / 10, s.y + (t.y - s.y) * i / 10);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Jobs > New Group..., the name typed and Enter. */
	static void newGroup(String name) throws Exception {
		// Posted without waiting, so this thread can go on to find the dialog it opens.
		SwingUtilities.invokeLater(() -> menu(ui, "Jobs", "New Group..."));
		until(() -> find(StreamDlog.class, d -> true) != null);
		onEdt(() -> {
			JTextField f = find(find(StreamDlog.class, d -> true), JTextField.class, x -> true);
			f.setText(name);
			// A KEY_TYPED event must carry VK_UNDEFINED as its key code; the character is the
			// newline.
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
			return null;
		});
		// The group counts as made once it shows as a row of the tree.
		until(() -> node(name) != null);
	}

	static Integer id(String group) {
		return SypbatchUI.getStream(group).id;
	}

	@Test
	void groupsAreMadeMovedFilledRenamedAndDeleted() throws Exception {
		// Puts the frame at a known on-screen place for the robot drags below.
		onEdt(() -> { ui.frame.setLocation(0, 0); return null; });
		// A name in use is refused; the dialog's close box then makes no group.
		SwingUtilities.invokeLater(() -> menu(ui, "Jobs", "New Group..."));
		until(() -> find(StreamDlog.class, d -> true) != null);
		SwingUtilities.invokeLater(() -> {
			StreamDlog d = find(StreamDlog.class, x -> true);
			find(d, JTextField.class, x -> true).setText("ALL");
			// ALL is the name that is already in use here.
			find(d, JButton.class, b -> b.getText().equals("OK")).doClick();
		});
		until(() -> find(JDialog.class, d -> d.getTitle().equals("Name Already Used")) != null);
		onEdt(() -> {
			// Dismisses the error with its first button before closing the group dialog.
			find(find(JDialog.class, d -> d.getTitle().equals("Name Already Used")), JButton.class, b -> true).doClick();
			StreamDlog d = find(StreamDlog.class, x -> true);
			// A WINDOW_CLOSING event acts as the close box.
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		newGroup("g1");
		newGroup("g2");
		StreamTree tree = onEdt(() -> find(StreamTree.class, t -> true));
		drag(tree, onEdt(() -> node("g2")), tree, onEdt(() -> node("g1")));
		// The tree shows g2 under g1 once the server has moved it; a click on g1's handle opens g1.
		until(() -> {
			tree.expandRow(1);
			// A path of three components means that g2 sits two levels below the root.
			return path("g2") != null && path("g2").getPathCount() == 3;
		});

		SypbatchUI.serverConnection.loadJob(job("gj"));
		until(() -> rowOf(ui, "gj") >= 0);
		// Drags from the job's cell in column 1 onto g1's node.
		drag(ui.jobTable, onEdt(() -> ui.jobTable.getCellRect(rowOf(ui, "gj"), 1, true)), tree, onEdt(() -> node("g1")));
		// The job belongs to g1 once its strm_id equals g1's id.
		until(() -> id("g1").equals(SypbatchUI.jobStore.getJobDef("gj").strm_id));

		SwingUtilities.invokeLater(() -> {
			Rectangle r = node("g2");
			rightClick(tree, r.x + 8, r.y + 4);
			popupItem("Rename Group...");
		});
		until(() -> find(StreamDlog.class, d -> true) != null);
		onEdt(() -> { find(find(StreamDlog.class, d -> true), JTextField.class, x -> true).setText("g3"); return null; });
		answer("OK");
		// The rename is done only when the new name shows and the old one is gone.
		until(() -> node("g3") != null && node("g2") == null);

		// Each entry gives the group, the button to answer with, and the dialog title expected; g1
		// still holds gj and g3, so it is refused, while the empty g3 is confirmed with Yes.
		for (String[] del : new String[][] { { "g1", "OK", "Group Not Empty" }, { "g3", "Yes", "Select an Option" } }) {
			SwingUtilities.invokeLater(() -> {
				Rectangle r = node(del[0]);
				rightClick(tree, r.x + 8, r.y + 4);
				popupItem("Delete Group");
			});
			assertEquals(del[2], answer(del[1]));
		}
		until(() -> node("g3") == null);
		assertNotNull(node("g1"));
		assertEquals(2, ((StreamTreeModel) tree.getModel()).getNames().length, "ALL and g1");
	}
}
