/*
 * Semi-transparent panel laid over a container to block user input while work runs, showing a
 * centred message above a WaitCircle. blockInput shows it, sets the text, starts the circle and
 * takes focus; allowInput hides it and stops the circle; inputBlocked reports whether it is
 * visible. Mouse, motion and key listeners with empty bodies make events stop at this pane instead
 * of reaching components beneath it.
 */
package com.valsaza.sypbatch.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GlassPane extends JPanel {

   /**
    * An alpha of 150 out of 255 leaves the grey tint partly see-through.
    */
   Color color = new Color(120, 120, 120, 150);
   Container container;
   JLabel label;
   WaitCircle waitCircle;

   public void paintComponent(final Graphics g) {
      if (isVisible()) {
         g.setColor(color);
         final Rectangle bounds = container.getBounds();
         // The tint is sized to the container's bounds, whose x and y are relative to that
         // container's parent.
         g.fillRect((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight());
      }
   }

   public GlassPane(final Container container) {
      this.container = container;

      // This text shows only until blockInput sets the real message.
      label = new JLabel("TEST - blah blah blah");
      label.setAlignmentX(Component.CENTER_ALIGNMENT);
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      label.setFont(label.getFont().deriveFont(12.0f));
      label.setForeground(Color.white);

      // empty listeners swallow input while the pane is shown
      addMouseListener(new MouseAdapter() {
      });

      addMouseMotionListener(new MouseMotionAdapter() {
      });

      // Key events arrive here only while the pane has focus, which blockInput requests.
      addKeyListener(new KeyAdapter() {
      });

      // Non-opaque so Swing paints what lies beneath; paintComponent then draws the tint over it.
      setOpaque(false);

      final Box hBox = Box.createHorizontalBox();
      final Box vBox = Box.createVerticalBox();
      waitCircle = new WaitCircle();

      vBox.add(label);
      vBox.add(Box.createVerticalStrut(10));
      vBox.add(waitCircle);

      // Glue on both sides centres the label and circle horizontally; the vertical glue added
      // below centres them vertically.
      hBox.add(Box.createHorizontalGlue());
      hBox.add(vBox);
      hBox.add(Box.createHorizontalGlue());
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(Box.createVerticalGlue());
      add(hBox);
      add(Box.createVerticalGlue());
   }

   public void blockInput() {
      // Blocks with an empty message, so only the tint and circle show.
      blockInput("");
   }

   public void blockInput(final String tellUser) {
      this.setVisible(true);
      label.setText(tellUser);
      waitCircle.setRunning(true);
      requestFocus();
   }

   public void allowInput() {
      this.setVisible(false);
      waitCircle.setRunning(false);
   }

   public boolean inputBlocked() {
      return this.isVisible();
   }
}
