package com.valsaza.sypbatch.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

/**
 * Animated wait indicator: a ring of fading circles rotated on each repaint.
 **/

public class WaitCircle extends JPanel {

	private   final    int   SLICE           = 5;
	private   final    int   DIAM            = 10;
	private   final    int   WAIT         	 = 100;
	private   final    int	 DIMEN            = 50;
	private   final	   int   END_TRNSPRCY    = 10;
	/**
	 * One colour for each of the ten circles, in order of decreasing opacity.
	 */
	private   final Color[] clrs             = new Color[SLICE * 2];
	private         RenderingHints hints     = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	/**
	 * The circle sits 14 pixels from the panel centre, and each rotation moves it around that
	 * centre.
	 */
	private         Ellipse2D.Double circle  = new Ellipse2D.Double(0, 14, DIAM, DIAM);
	/** repaint thread object **/
	private         Thread thread            = null;
	/** repainting flag **/
	boolean running                          = false;
	/** current repainting cycle count - used to rotate drawing of the circle **/
	private         int curr_cnt             = 0; 

	WaitCircle() {
		this.setOpaque(false);
		this.setVisible(true);
		this.setMinimumSize(new Dimension(DIMEN, DIMEN));
		this.setMaximumSize(new Dimension(DIMEN, DIMEN));
		this.setPreferredSize(new Dimension(DIMEN, DIMEN));
		for (int i = 0; i < clrs.length; i++)
			clrs[i] = new Color(255, 255, 255, 255 - (255 - END_TRNSPRCY) / clrs.length * i);
	}
	/**
	 * Starts or stops the repaint thread. If already running, setting running again does nothing.
	 * @param newRunning whether the animation should run
	 */
	public void setRunning(boolean newRunning) {
		// Clearing the flag ends the worker loop after its current sleep.
		running = newRunning;
		if (running && (thread == null)){
			thread = new Thread() {
					public void run() {
						while (running) {
							try {
								// repaint only queues a paint, so this thread never draws. Drawing
								// happens on the event thread.
								repaint();
								Thread.sleep(WAIT);
							} catch (Exception e) {}
						}
					}
			};
			thread.start();
		}
		else if (!running)
			thread = null;  
	}

	@Override
	public void paintComponent(Graphics g) {
		if (running) {
			Graphics2D g2 = (Graphics2D) g;
			// the delta rotates the circle on each update
			int delta = curr_cnt % 10 + 10;
			double angles = Math.PI * 2 / (SLICE*2);
			// put the Graphics2D coordinate system in the center of the JPanel
			g2.translate(getWidth()/2, getHeight()/2);
			g2.setRenderingHints(hints);
			g2.rotate(angles*delta);
			for (int i = 0; i < clrs.length; i++) {
				// Each circle is placed one step back, so the most opaque circle leads and the
				// faded ones trail.
				g2.rotate(-angles);
				g2.setPaint(clrs[i]);
				g2.fill(circle);
			}
			// The counter advances only on paints that actually happen, not on each wake of the
			// thread.
			curr_cnt = curr_cnt + 1;
		}
		return;
	}
}
