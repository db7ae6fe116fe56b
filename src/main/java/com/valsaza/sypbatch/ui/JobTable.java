/*
 * Shows the batch jobs as a single-selection table and draws, over the ninth visible column,
 * vertical arrows for the dependencies reached from the selected job, walking up through its
 * parents and down through its children. Each full paint unregisters the previous arrows and
 * rebuilds them as DragHandle objects, each of which also listens for mouse motion. Holding Ctrl
 * or Alt while pressing the left button on a row starts a proposed arrow from that row.
 * mouseDragged stretches it to the row under the pointer, and mouseReleased turns it into a
 * SypbatchUI.addDependency call. Clicks, arrow keys, Enter and Escape pass job selection and the
 * definition panel to SypbatchUI, and right clicks open either a dependency popup over the
 * highlighted arrow or a job action popup.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.cache.JobDefCache;
import com.valsaza.sypbatch.common.Dependency;
import com.valsaza.sypbatch.common.JobDef;
import com.valsaza.sypbatch.event.JobEntry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JobTable
	extends JTable
	implements AdjustmentListener,
		KeyListener,
		MouseListener,
		MouseMotionListener,
		Observer,
		PopupMenuListener
{
	SimpleDateFormat fmtr = new SimpleDateFormat("HH:mm");

	/**
	 * Parent/child row pairs, as CellKey, already followed in the current walk, compared through
	 * CellKey equality; cleared before each of the two walks, so each walk follows a pair once,
	 * which also keeps a dependency cycle from recursing forever.
	 */
	private ArrayList seen_pairs = new ArrayList();
	/**
	 * Pairs already drawn in this paint; kept across both walks, so an edge reached by both the
	 * parent walk and the child walk is drawn once.
	 */
	private ArrayList drawn_pairs = new ArrayList();

	/**
	 * DragHandle arrows from the last full paint; each is also registered as a mouse motion
	 * listener, so it must be removed before the list is cleared or stale handles would keep
	 * receiving events.
	 */
	private List active_arrows = new ArrayList();
	/**
	 * Position of the next arrow in this paint, which shifts it right so the arrows of one job
	 * don't overlap; see drawArrow.
	 */
	private int arrow_ind = -1;
	/**
	 * Arrow being dragged out while creating a dependency; non-null means creation is in progress.
	 * It is drawn straight onto the component's Graphics in mouseDragged, not in paintComponent,
	 * so the next repaint paints over it.
	 */
	private DragHandle proposed_arrow;
	/**
	 * Last real row under the pointer during a creation drag, used when the pointer is past the
	 * rows and rowAtPoint gives -1.
	 */
	private int last_row = -1;
/*
	This value is set when:
		1) user initiates creation of job dependency,
		   by holding control or alt key + mouse
	NOTE: this value is not set when user selects job in table, or click row header,etc...
*/
	private int fixed_row = -1;
	/**
	 * Row under the pointer at the last in-bounds drag, the other end of the proposed dependency;
	 * -1 until the pointer has moved.
	 */
	private int target_row = -1;
	/**
	 * True when Ctrl drove the drag: fixed_row is the parent and target_row the child. Alt makes
	 * the target the parent.
	 */
	private boolean target_is_child = true;

	/**
	 * Arrow set through setHilitedArrow; a right press or release over it goes to the dependency
	 * popup instead of the row actions. Each full paint resets it, since the old handles are
	 * dropped.
	 */
	private DragHandle hilited_arrow = null;
	/**
	 * One-shot flag from highlightArrows: the next paint only repaints the existing arrows instead
	 * of rebuilding them, then clears the flag.
	 */
	private boolean draw_hilite = false;
	/**
	 * Point of the last right press; mouseReleased opens a context menu only when the release
	 * lands in the same row.
	 */
	private Point last_right_down = null;

	/**
	 * True while a popup this table listens to is visible; cleared by every press and when the
	 * popup hides.
	 */
	private boolean del_dep_popup_up = false;

	/**
	 * The column indexes below are view indexes taken after one column is removed, so they shift
	 * if the model's column order changes.
	 */
	public JobTable(JobTableModel model)
	{
		super(model);

		setForeground(Color.WHITE);

		setDragEnabled(true);
		// Row drag and drop goes through the shared transfer handler; mousePressed turns drag off
		// while Ctrl or Alt is held so no row transfer starts during dependency creation, and
		// mouseReleased turns it back on.
		setTransferHandler(JobRowTransferHandler.getInstance());

		JTableHeader hdr = getTableHeader();
		hdr.setReorderingAllowed(false);

		DefaultTableCellRenderer rend
			= (DefaultTableCellRenderer) hdr.getDefaultRenderer();
		rend.setHorizontalAlignment(JLabel.CENTER);

		Dimension intercell = new Dimension(0, 0);
		// With no gap between cells, cell rectangles abut, and the arrow positions come straight
		// from getCellRect.
		setIntercellSpacing(intercell);

		TableColumnModel cm = getColumnModel();
		// Hides the column from the view only; the model still holds it, which is why reads such
		// as getValueAt(row, 7) use model indexes.
		cm.removeColumn(cm.getColumn(cm.getColumnIndex("Last Finish Long")));

		// Equal min and max widths pin view columns 0, 3, 4, 5 and 6 at 20, 40, 40, 90 and 90 px;
		// the other columns only get preferred widths and share the remaining space.
		cm.getColumn(0).setMaxWidth(20);
		cm.getColumn(3).setMaxWidth(40);
		cm.getColumn(4).setMaxWidth(40);
		cm.getColumn(5).setMaxWidth(90);
		cm.getColumn(6).setMaxWidth(90);

		cm.getColumn(0).setMinWidth(20);
		cm.getColumn(3).setMinWidth(40);
		cm.getColumn(4).setMinWidth(40);
		cm.getColumn(5).setMinWidth(90);
		cm.getColumn(6).setMinWidth(90);

		cm.getColumn(1).setPreferredWidth(50);
		cm.getColumn(2).setPreferredWidth(40);

		cm.getColumn(7).setPreferredWidth(240);
		cm.getColumn(8).setPreferredWidth(150);

		Enumeration colEnum = cm.getColumns();
		while (colEnum.hasMoreElements())
		{
			TableColumn col = (TableColumn) colEnum.nextElement();

			// Each column gets its own renderer instances.
			col.setCellRenderer(new JobCellRenderer());
			col.setHeaderRenderer(new HdrCellRenderer());
		} // while (colEnum.hasMoreElements())

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The default Swing tooltips are not used for the table or its header.
		ToolTipManager.sharedInstance().unregisterComponent(this);
		ToolTipManager.sharedInstance().unregisterComponent(getTableHeader());

		// The table listens to its own events; these handlers run alongside the listeners JTable
		// installs itself.
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);

	}

	public void paintComponent(Graphics g)
	{
		// Cells are painted first so the arrows lie on top; the Graphics colour is saved and
		// restored around the arrow drawing.
		super.paintComponent(g);
		Color curr_color = g.getColor();

		// Highlight pass: repaint the current handles only, keeping their listeners, hilited_arrow
		// and arrow_ind.
		if (draw_hilite)
		{
			Iterator itr = active_arrows.iterator();
			while (itr.hasNext()) ((DragHandle) itr.next()).paint(g);
			draw_hilite = false;
			g.setColor(curr_color);
			return;
		} // if (draw_hilite)

		// Full pass: unregister and drop the last paint's handles before new ones are created and
		// registered.
		Iterator itr = active_arrows.iterator();
		while (itr.hasNext()) removeMouseMotionListener((DragHandle) itr.next());
		active_arrows.clear();

		// While a dependency is being created, the arrows shown belong to the anchor row, not to
		// whatever row is selected.
		int sel_row = (proposed_arrow != null) ? fixed_row : getSelectedRow();

		if (sel_row >= 0)
		{
			JobTableModel mdl = (JobTableModel) getModel();

			arrow_ind = 0;
			hilited_arrow = null;

			// drawn_pairs is reset once per paint but seen_pairs before each walk, so the child
			// walk may revisit pairs the parent walk saw yet never redraws one.
			drawn_pairs.clear();
			seen_pairs.clear();
			drawParentArrows(g, mdl, mdl.getJobName(sel_row));

			seen_pairs.clear();
			drawChildArrows(g, mdl, mdl.getJobName(sel_row));
		} // if (sel_row >= 0)

	 	g.setColor(curr_color);
	} // public void paintComponent(Graphics g)

	/**
	 * Walks up the parents recursively and draws each edge after its ancestors, so arrows farther
	 * up get lower arrow_ind values and sit further left. Example: with A -> B -> C and C
	 * selected, the call for C recurses through B to A, draws A->B with index 0 (x offset 10) and
	 * then B->C with index 1 (offset 15).
	 */
	private void drawParentArrows(Graphics g, JobTableModel mdl, String job_name)
	{
		Iterator itr = mdl.getParents(job_name).iterator();

		// A job with no parents ends the recursion here, before its row is looked up.
		if (!itr.hasNext()) return;

		int child_row = mdl.findRowByName(job_name);

		while (itr.hasNext())
		{
			String parent = (String) itr.next();

			int parent_row = mdl.findRowByName(parent);

			CellKey cell_key = new CellKey(parent_row, child_row);
			// Marking the pair seen before recursing is what stops a cycle.
			if (!seen_pairs.contains(cell_key))
			{
				seen_pairs.add(cell_key);

				drawParentArrows(g, mdl, parent);
		
				if (!drawn_pairs.contains(cell_key))
				{
					drawArrow(g, parent_row, child_row, parent, job_name);
					arrow_ind++;
		
					drawn_pairs.add(cell_key);
				} // if (!drawn_pairs.contains(cell_key))
			} // if (!seen_pairs.contains(cell_key))
		} // while (itr.hasNext())
	} // private void drawParentArrows(Graphics g, JobTableModel mdl, String job_name)

	/**
	 * Mirrors drawParentArrows downward, but draws each edge before recursing, so nearer children
	 * get the lower indexes.
	 */
	private void drawChildArrows(Graphics g, JobTableModel mdl, String job_name)
	{
		Iterator itr = mdl.getChildren(job_name).iterator();

		if (!itr.hasNext()) return;

		int par_row = mdl.findRowByName(job_name);

		while (itr.hasNext())
		{
			String child = (String) itr.next();

			int child_row = mdl.findRowByName(child);

			CellKey cell_key = new CellKey(par_row, child_row);
			if (!seen_pairs.contains(cell_key))
			{
				seen_pairs.add(cell_key);
				if (!drawn_pairs.contains(cell_key))
				{
					drawArrow(g, par_row, child_row, job_name, child);
					arrow_ind++;

					drawn_pairs.add(cell_key);
				} // if (!drawn_pairs.contains(cell_key))

				drawChildArrows(g, mdl, child);
			} // if (!seen_pairs.contains(cell_key))
		} // while (itr.hasNext())
	} // private void drawChildArrows(Graphics g, JobTableModel mdl, String job_name)

	/**
	 * Builds one vertical arrow in column 8, from the centre of the parent row to the centre of
	 * the child row, registers it for mouse motion and adds it to active_arrows.
	 */
	private void drawArrow
		(Graphics g, int parent_row, int child_row, String parent_name, String child_name)
	{
		Rectangle cell_rect = getCellRect(0, 8, false);
		// The x position is the same for every row, so row 0's cell supplies it; each arrow sits 5
		// px further right per arrow_ind, starting 10 px in.
		int x = (int) Math.round(cell_rect.getMinX()) + (5 * Math.round(2.0f + arrow_ind));

		cell_rect = getCellRect(parent_row, 8, false);
		int y1 = (int) Math.round(cell_rect.getCenterY());

		int y2;
		// A child with no row in the table (-1) gets a stub that ends at the bottom of the
		// parent's cell.
		if (child_row == -1)
			y2 = (int) Math.round(getCellRect(parent_row, 8, false).getMaxY());
		else
		{
			cell_rect = getCellRect(child_row, 8, false);
			y2 = (int) Math.round(cell_rect.getCenterY());
		} // else

		JobTableModel mdl = (JobTableModel) getModel();

		// A dependency that does not require success is drawn in red.
		boolean required_success = true;
		int index = 0;
		// Scans the child's dependencies for the one on this parent; if none matches, the arrow
		// stays white.
		JobDef def = mdl.jdc.getJobDef(child_name);
		int s = def.deps.size();
		while (index < s)
		{
			Dependency dep = (Dependency) def.deps.get(index);

			if (dep.job.equals(parent_name))
			{
				// Any state other than SUCC makes the arrow red.
				required_success = dep.state.equals("SUCC");
				break;
			} // if (dep.job.equals(parent_name))

			index++;
		} // while (index < s)

		Color color = (required_success) ? Color.white : Color.red;

		DragHandle arrow =
			new DragHandle
				(g, x, y1, x, y2, parent_name, child_name, color, this);
		addMouseMotionListener(arrow);
		arrow.redraw();
		active_arrows.add(arrow);
	} // private void drawArrow(Graphics g, int parent_row, int child_row, String parent_name, String child_name)

	/**
	 * Records the arrow whose dependency popup a right click should open; a full paint resets it
	 * to null.
	 */
	public final void setHilitedArrow(DragHandle arrow)
	{
		hilited_arrow = arrow;
	}

	/**
	 * Builds the proposed arrow between the two rows' column-8 cells, 5 px in from their left
	 * edges. A -1 row takes the other end's point, so the press, where both rows are fixed_row,
	 * starts a zero-length arrow; two -1 rows give a handle at (-1, -1).
	 */
	private DragHandle createArrow(Graphics g, int parent_row, int child_row)
	{
		Rectangle cell_rect;

		int x1 = -1;
		int y1 = -1;
		if (parent_row != -1)
		{
			cell_rect = getCellRect(parent_row, 8, false);
			x1 = (int) Math.round(cell_rect.getMinX());
			x1 += 5;
			y1 = (int) Math.round(cell_rect.getCenterY());
		} // if (parent_row != -1)

		int x2 = -1;
		int y2 = -1;
		if (child_row != -1)
		{
			cell_rect = getCellRect(child_row, 8, false);
			x2 = (int) Math.round(cell_rect.getMinX());
			x2 += 5;
			y2 = (int) Math.round(cell_rect.getCenterY());
		} // if (child_row != -1)

		if (x1 == -1) x1 = x2;
		if (y1 == -1) y1 = y2;
		if (x2 == -1) x2 = x1;
		if (y2 == -1) y2 = y1;

		return new DragHandle(g, x1, y1, x2, y2, Color.white, this);
	}

	public final int getFixedRow()
	{
		return fixed_row;
	}

	public final int getTargetRow()
	{
		return target_row;
	}

	public final void scrollToSelectedRow()
	{
		int sel_row = getSelectedRow();
		// Scrolls column 1 of the selected row into view, cell spacing included.
		scrollRectToVisible(getCellRect(sel_row, 1, true));
	}

	/**
	 * Re-fits the columns to the viewport width. The arrows sit at column coordinates, so they
	 * are rebuilt too.
	 */
	public final void resizeColumns()
	{
		doLayout();
		repaint();
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Observer implementation START
	// //////////////////////////////////////////////////////////////////////////////

	public void update(Observable o, Object obj)
	{
		// Only JobEntry notifications from JobDefCache with action 0 cause a repaint.
		if (o instanceof JobDefCache)
			if (((JobEntry) obj).action == 0) repaint();
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Observer implementation END
	// //////////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////////////////////////////////////////
	// MouseListener implementation START
	// //////////////////////////////////////////////////////////////////////////////

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	/**
	 * A plain left press selects the job under the pointer through SypbatchUI, reading its name
	 * from model column 7; with Ctrl or Alt held it starts dependency creation instead and
	 * returns.
	 */
	public void mousePressed(MouseEvent e)
	{
		del_dep_popup_up = false;

		if (SwingUtilities.isRightMouseButton(e))
		{
			last_right_down = e.getPoint();
		} // if (SwingUtilities.isRightMouseButton(e))

		if (SwingUtilities.isRightMouseButton(e))
		{
			// A right press on the highlighted arrow does nothing more; the release decides about
			// the popup.
			if ((hilited_arrow != null) && (hilited_arrow.isOver(e.getPoint())))
			{
				return;
			} // if ((hilited_arrow != null) && (hilited_arrow.isOver(e.getPoint())))
		} // if (SwingUtilities.isRightMouseButton(e))


		if (SwingUtilities.isLeftMouseButton(e))
		{
			if (e.isControlDown() || e.isAltDown())
			{
				// Row drag must be off, or this press would start a row transfer instead of the
				// arrow drag.
				setDragEnabled(false);

				fixed_row = rowAtPoint(e.getPoint());
				proposed_arrow = createArrow(e.getComponent().getGraphics(), fixed_row, fixed_row);

				// The target stays -1 until mouseDragged sees the pointer, so a press and release
				// without movement adds nothing.
				target_row = -1;

				if (e.isControlDown())
				{
					target_is_child = true;
				}
				else if (e.isAltDown())
				{
					target_is_child = false;
				} // else if (e.isAltDown())

				return;
			} // if (e.isControlDown() || e.isAltDown())

			String selected_job_name =
				(String) getModel().getValueAt(rowAtPoint(e.getPoint()), 7);
			SypbatchUI.selectJob(selected_job_name);

			repaint();
		} // if (SwingUtilities.isLeftMouseButton(e))
	} // public void mousePressed(MouseEvent e)

	/**
	 * Asks for a repaint that only redraws the current arrows; the flag is consumed by the next
	 * paintComponent call, whatever triggers it.
	 */
	public final void highlightArrows()
	{
		draw_hilite = true;
		repaint();
	} // public final void highlightArrows()

	/**
	 * Ends dependency creation, then selects the job under the pointer, repaints and re-enables
	 * row drag; a right release over the highlighted arrow returns early, after its popup.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if (SwingUtilities.isRightMouseButton(e))
		{
			// The popup opens only when the right press and release fall in the same row, so a
			// right drag between rows shows none.
			if (rowAtPoint(last_right_down) == rowAtPoint(e.getPoint()))
				showContextMenu(e);
		} // if (SwingUtilities.isRightMouseButton(e))

		if (SwingUtilities.isRightMouseButton(e))
		{
			if ((hilited_arrow != null) && (hilited_arrow.isOver(e.getPoint())))
			{
				return;
			} // if ((hilited_arrow != null) && (hilited_arrow.isOver(e.getPoint())))
		} // if (SwingUtilities.isRightMouseButton(e))


		JobTableModel mdl = (JobTableModel) getModel();

		// A proposal completes only if the selected row has moved off fixed_row; any other release
		// during creation takes the else branch and drops it without adding anything.
		if (SwingUtilities.isLeftMouseButton(e)
			&& (proposed_arrow != null) && (fixed_row != -1) && (fixed_row != getSelectedRow()))
		{
			proposed_arrow.animate(e.getComponent());

			proposed_arrow = null;

			// With Ctrl, the target row's job and then the anchor's job are passed; Alt swaps
			// them. A release back on the anchor row adds nothing.
			if ((fixed_row != -1) && (target_row != -1) && (fixed_row != target_row))
			{
				if (target_is_child)
				{
					SypbatchUI.addDependency
						(mdl.getJobName(target_row),
						 (String) mdl.getValueAt(fixed_row, 7));
				}
				else
				{
					SypbatchUI.addDependency
						((String) mdl.getValueAt(fixed_row, 7),
						 mdl.getJobName(target_row));
				} // else
			} // if ((fixed_row != -1) && (target_row != -1) && (fixed_row != target_row))


			// Selecting the target row makes its arrows the ones drawn next.
			getSelectionModel().setSelectionInterval(target_row, target_row);

			target_row = -1;
			fixed_row = -1;

		} // if (left button && (proposed_arrow != null) && (fixed_row != getSelectedRow()))
		else if (proposed_arrow != null)
		{
			proposed_arrow = null;
			target_row = -1;
			fixed_row = -1;
		} // else if (proposed_arrow != null)

		// Runs for every release that did not return above, including the end of a creation drag.
		String selected_job_name =
			(String) mdl.getValueAt(rowAtPoint(e.getPoint()), 7);
		SypbatchUI.selectJob(selected_job_name);

		repaint();

		setDragEnabled(true);
	} // public void mouseReleased(MouseEvent e)

	// //////////////////////////////////////////////////////////////////////////////
	// MouseListener implementation END
	// //////////////////////////////////////////////////////////////////////////////

	private void showContextMenu(MouseEvent e)
	{
		// Over the highlighted arrow, the dependency popup gets the arrow's right label, then its
		// left label. Anywhere else, the row under the pointer is selected first, so the action
		// popup shows that row's machine and state.
		if ((hilited_arrow != null) && (hilited_arrow.isOver(e.getPoint())))
		{
			SypbatchUI.showDependencyPopup
				(hilited_arrow.getRightLabel(),
				 hilited_arrow.getLeftLabel(),
				 e.getPoint());
		}
		else
		{
			int row = rowAtPoint(e.getPoint());
			if (row != getSelectedRow())
				getSelectionModel().setSelectionInterval(row, row);

			JobTableModel mdl = (JobTableModel) getModel();

			SypbatchUI.showActionPopup
				(mdl.getRowMachine(getSelectedRow()),
				 mdl.getRowState(getSelectedRow()),
				 e.getX(),
				 e.getY());
		} // if ((hilited_arrow != null) && (hilited_arrow.isOver(e.getPoint())))
	} // private void showContextMenu(MouseEvent e)

	/**
	 * Up and Down move the selection one row and tell SypbatchUI; consuming the event keeps
	 * JTable's own arrow-key binding from moving it a second time. At the first or last row the
	 * key is not consumed and passes on.
	 */
	public void keyPressed(KeyEvent e)
	{
		int code = e.getKeyCode();

		boolean moved = false;

		if (code == KeyEvent.VK_UP)
		{
			if (getSelectedRow() > 0)
			{
				setRowSelectionInterval(getSelectedRow() - 1, getSelectedRow() - 1);

				SypbatchUI.selectJob((String) getModel().getValueAt(getSelectedRow(), 7));
				moved = true;
				e.consume();
			} // if (getSelectedRow() > 0)
		}
		else if (code == KeyEvent.VK_DOWN)
		{
			if (getSelectedRow() < getModel().getRowCount() - 1)
			{
				setRowSelectionInterval(getSelectedRow() + 1, getSelectedRow() + 1);

				SypbatchUI.selectJob((String) getModel().getValueAt(getSelectedRow(), 7));
				moved = true;
				e.consume();
			} // if (getSelectedRow() < getModel().getRowCount() - 1)
		}
		else if (code == KeyEvent.VK_ENTER)
		{
			SypbatchUI.openJobDefPanel(((JobTableModel) getModel()).getJobName(getSelectedRow()));
			// Consumed so JTable's default Enter action does not also move the selection.
			e.consume();
		}
		else if (code == KeyEvent.VK_ESCAPE)
			SypbatchUI.closeJobDefPanel();

		if (moved)
		{
			scrollRectToVisible(getCellRect(getSelectedRow(), 1, true));
			repaint();
		} //if (moved)
	} //public void keyPressed(KeyEvent e)

	/**
	 * Releasing Ctrl or Alt drops any proposed arrow and repaints to erase it, so creation needs
	 * the key held from press to release.
	 */
	public void keyReleased(KeyEvent e)
	{
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT)
		{
			proposed_arrow = null;
			fixed_row = -1;
			target_row = -1;
			repaint();
		} // if (code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT)
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
		// The release has shown the popup menu of a right click already.
		if (SwingUtilities.isRightMouseButton(e))
		{
			return;
		} // if (SwingUtilities.isRightMouseButton(e))

		// The press of this click has already selected the row whose definition opens.
		if (e.getClickCount() == 2)
		{
			SypbatchUI.openJobDefPanel(((JobTableModel) getModel()).getJobName(getSelectedRow()));
		} // if (e.getClickCount() == 2)
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	/**
	 * Stretches the proposed arrow to the row under the pointer while the left button and Ctrl or
	 * Alt stay down; Ctrl wins if both are held, and switching keys mid-drag flips the direction.
	 * Dragging outside the visible width leaves the arrow and target unchanged, while losing the
	 * button or both modifiers cancels creation.
	 */
	public void mouseDragged(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e) && proposed_arrow !=null &&
			(e.isControlDown() || e.isAltDown()))
		{
			Rectangle visible_rect = getVisibleRect();

			if ((e.getX() >= visible_rect.x) &&
				(e.getX() < (visible_rect.x + visible_rect.width)))
			{
				int selected_row = rowAtPoint(e.getPoint());
				// Past the rows, rowAtPoint gives -1, so the arrow keeps pointing at the last row
				// seen; if that is -1 too, createArrow collapses it onto fixed_row.
				if (selected_row < 0) selected_row = last_row;
				else last_row = selected_row;

				if (e.isControlDown())
				{
					// Ctrl: the fixed row is the parent end and the pointer row the child end; Alt
					// below reverses them.
					proposed_arrow =
						createArrow(e.getComponent().getGraphics(), fixed_row, selected_row);

					target_is_child = true;
				} // if (e.isControlDown())
				else if (e.isAltDown())
				{
					proposed_arrow =
						createArrow(e.getComponent().getGraphics(), selected_row, fixed_row);

					target_is_child = false;
				} // if else(e.isAltDown())

				proposed_arrow.redraw();

				target_row = selected_row;
			} // if ((e.getX() >= visible_rect.x) &&
				// (e.getX() < (visible_rect.x + visible_rect.width)))
		} // if ((SwingUtilities.isLeftMouseButton(e)) && proposed_arrow !=null)
		else if (proposed_arrow != null)
		{
			proposed_arrow = null;
			target_row = -1;
			fixed_row = -1;
			repaint();
		} // else if (proposed_arrow != null)
	} // public void mouseDragged(MouseEvent e)

// //////////////////////////////////////////////////////////////////////////////
// PopupMenuListener START
// //////////////////////////////////////////////////////////////////////////////
	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		// Popup visibility is tracked in del_dep_popup_up.
		del_dep_popup_up = false;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		del_dep_popup_up = true;
	}
// //////////////////////////////////////////////////////////////////////////////
// PopupMenuListener END
// //////////////////////////////////////////////////////////////////////////////

// //////////////////////////////////////////////////////////////////////////////
// AdjustmentListener START
// //////////////////////////////////////////////////////////////////////////////
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// Scrolling moves the cells, so a repaint rebuilds the arrows at their new positions.
		repaint();
	}
// //////////////////////////////////////////////////////////////////////////////
// AdjustmentListener END
// //////////////////////////////////////////////////////////////////////////////
}
