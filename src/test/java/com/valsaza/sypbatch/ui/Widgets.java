package com.valsaza.sypbatch.ui;

import static com.valsaza.sypbatch.ui.GuiHarness.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.common.msg.CommAckMsg;
import com.valsaza.sypbatch.common.msg.CommMsg;
import com.valsaza.sypbatch.common.msg.CommResultMsg;

/** What a user does with the GUI's widgets, for the GUI tests. Call on the EDT unless said otherwise. */
final class Widgets {

	private Widgets() { }

	/** The first showing component of that type that matches, in any window, or null. */
	static <T extends Component> T find(Class<T> type, Predicate<T> match) {
		for (Window w : Window.getWindows()) {
			T found = find(w, type, match);
			if (found != null) return found;
		}
		return null;
	}

	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> match) {
		if (c.isShowing() && type.isInstance(c) && match.test(type.cast(c))) return type.cast(c);
		for (Component child : c.getComponents()) {
			T found = child instanceof Container ? find((Container) child, type, match) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** Clicks a menu bar item, e.g. menu(ui, "Jobs", "New Plug-In Job", "title"). */
	static void menu(SypbatchUI ui, String... path) {
		Component item = null;
		Component[] items = ui.frame.getJMenuBar().getComponents();
		for (String text : path) {
			for (Component c : items)
				if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) item = c;
			if (item instanceof JMenu) items = ((JMenu) item).getMenuComponents();
		}
		((AbstractButton) item).doClick();
	}

	/** Clicks an enabled item of the popup menu that is showing, as a mouse release on it does. */
	static void popupItem(String text) {
		JMenuItem item = find(JMenuItem.class, i -> i.getText().equals(text));
		if (item == null || !item.isEnabled()) throw new AssertionError("no enabled item " + text);
		MenuSelectionManager.defaultManager().clearSelectedPath();
		item.doClick();
	}

	/** Waits for a dialog's button, clicks it and gives the dialog's title; call off the EDT. */
	static String answer(String button) throws Exception {
		Predicate<AbstractButton> p = b -> button.equals(b.getText()) && b.getTopLevelAncestor() instanceof Dialog;
		until(() -> find(AbstractButton.class, p) != null);
		return onEdt(() -> {
			AbstractButton b = find(AbstractButton.class, p);
			b.doClick();
			return ((Dialog) b.getTopLevelAncestor()).getTitle();
		});
	}

	/** A mouse event on the component, through all its listeners. */
	static void mouse(Component c, int id, int x, int y, int modifiers, int button) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
	}

	/** A right click on the component at x, y. */
	static void rightClick(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0, MouseEvent.BUTTON3);
	}

	/** The job's row in the jobs table, or -1. */
	static int rowOf(SypbatchUI ui, String job) {
		return ((JobTableModel) ui.jobTable.getModel()).findRowByName(job);
	}

	/** The job's name cell in the jobs table. */
	static Rectangle row(SypbatchUI ui, String job) {
		return ui.jobTable.getCellRect(rowOf(ui, job), 7, true);
	}

	/** Types the text over what the field holds. */
	static void type(JTextComponent field, String text) {
		field.setText(text);
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
	}

	/** The field the label names in the open job editor. */
	static Component field(SypbatchUI ui, String label) {
		JLabel l = find(ui.jobDefPanel, JLabel.class, x -> label.equals(x.getText()));
		Component[] cs = l.getParent().getComponents();
		for (int i = 0; i < cs.length - 1; i++)
			if (cs[i] == l) return cs[i + 1];
		return null;
	}

	/** The text component inside the field the label names. */
	static JTextComponent text(SypbatchUI ui, String label) {
		Component f = field(ui, label);
		return f instanceof JTextComponent ? (JTextComponent) f : find((Container) f, JTextComponent.class, x -> true);
	}

	static JobDef job(String name) {
		return new JobDef(name, 1, "", "localhost", "echo " + name, new boolean[7], "00:00", 1440, 30, true, "", "",
				"", "", new java.util.ArrayList(), null);
	}

	/** The job client acknowledges a start (akst) or kill (akkl) of the job once the server sent it. */
	static void ack(String job, String command, String ack) throws Exception {
		client.next(CommMsg.class, m -> m.job.equals(job) && m.action.equals(command));
		CommAckMsg msg = new CommAckMsg();
		msg.proc = "client";
		msg.action = ack;
		msg.job = job;
		client.send(msg);
	}

	/** The job client reports the end of the job's run. */
	static void result(String job, int code, String stdout, String stderr) throws Exception {
		CommResultMsg msg = new CommResultMsg();
		msg.proc = "client";
		msg.action = "rply";
		msg.job = job;
		msg.result = code;
		msg.stdout = stdout;
		msg.stderr = stderr;
		msg.oserr = "";
		client.send(msg);
	}

	static String state(String job) {
		return SypbatchUI.jobStatusStore.getState(job).state;
	}

	/** The log dialog that shows, closed after its title and text are read: "title\ntext". */
	static String logDialog() throws Exception {
		until(() -> find(LogDialog.class, d -> true) != null);
		return onEdt(() -> {
			LogDialog d = find(LogDialog.class, x -> true);
			String s = d.getTitle() + "\n" + find(d, JTextArea.class, x -> true).getText();
			d.dispose();
			return s;
		});
	}
}
