package com.valsaza.sypbatch.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;

/**
 * A dependency arrow in the jobs table, from the parent's row down or up to the child's. It
 * highlights itself while the pointer is over it.
 */
public class DragHandle implements MouseMotionListener
{
	private Graphics graphics;
	private int x1, y1, x2, y2;
	private String parent;
	private String child;
	private Color color;
	private JobTable table;
	private boolean hilited = false;

	public DragHandle
		(Graphics g, int x1, int y1, int x2, int y2, String parent, String child, Color c, JobTable t)
	{
		this.graphics = g;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.parent = parent;
		this.child = child;
		this.color = c;
		this.table = t;
	}

	/**
	 * An arrow with no jobs, as drawn while a new dependency is dragged.
	 */
	public DragHandle(Graphics g, int x1, int y1, int x2, int y2, Color c, JobTable t)
	{
		this(g, x1, y1, x2, y2, null, null, c, t);
	}

	/**
	 * Draws the arrow, yellow and thicker while highlighted, with its head at the child's end.
	 */
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		Stroke stroke = g2.getStroke();
		g2.setColor(hilited ? Color.yellow : color);
		g2.setStroke(new BasicStroke(hilited ? 3.0f : 1.0f));
		g2.drawLine(x1, y1, x2, y2);
		int dir = (y2 < y1) ? -1 : 1;
		g2.fillPolygon(new int[] {x2 - 4, x2 + 4, x2}, new int[] {y2 - 6 * dir, y2 - 6 * dir, y2}, 3);
		g2.setStroke(stroke);
	}

	/**
	 * Draws at once on the graphics the arrow was made with.
	 */
	public void redraw()
	{
		if (graphics != null) paint(graphics);
	}

	public boolean isOver(Point p)
	{
		return Line2D.ptSegDist(x1, y1, x2, y2, p.x, p.y) <= 3.0;
	}

	/**
	 * Shows the arrow of a dependency just made, highlighted, until the table repaints.
	 */
	public void animate(Component c)
	{
		Graphics g = c.getGraphics();
		if (g == null) return;
		hilited = true;
		paint(g);
		hilited = false;
	}

	public String getLeftLabel()
	{
		return parent;
	}

	public String getRightLabel()
	{
		return child;
	}

	public void mouseMoved(MouseEvent e)
	{
		boolean over = isOver(e.getPoint());
		if (over != hilited)
		{
			hilited = over;
			if (over) table.setHilitedArrow(this);
			table.highlightArrows();
		}
	}

	public void mouseDragged(MouseEvent e)
	{
	}
}
