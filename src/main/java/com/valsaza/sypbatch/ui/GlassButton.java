package com.valsaza.sypbatch.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class implements a glass button using a JPanel with an overridden 
 * paint method to do the appropriate drawing.
 *
 */
@SuppressWarnings("serial")
public class GlassButton extends JPanel implements MouseListener {

  private JLabel lbl;

  // Background color of button
  private Color back;

  // Foreground (text) color restored after selection
  private Color fore;
  /**
   * The release fires an action only while the pointer is inside, so releasing outside cancels the
   * click.
   */
  private boolean mouse_in = false;
  private boolean selected = false;
  /**
   * A separate flag, kept in step by setEnabled, controls painting and whether click() fires.
   */
  private boolean enabled = true;

  /**
   * Creates a glass button with specified label and specified text, background, and
   * text colors.
   */
  public GlassButton( String label, Color text, Color back, Color fore ) {

    this.back = back;
    this.fore = fore;
    this.lbl = new JLabel(label);
    this.lbl.setOpaque(false);
    this.lbl.setForeground(text);
    this.lbl.setAlignmentY(Component.CENTER_ALIGNMENT);
    this.setOpaque(false);

    this.setBorder( new RoundedBorder( back.darker(), (byte) 0 ));
    this.setLayout( new FlowLayout( FlowLayout.CENTER, 8, 2));
    this.add( this.lbl );
    this.addMouseListener(this);

    // Min and max are fixed to the preferred size from the label at construction, so layouts will
    // not stretch the button.
    Dimension d = this.getPreferredSize(); 
    this.setMinimumSize(d);
    this.setMaximumSize(d);
  }


  /**
   * Overrides JComponent's paintComponent(Graphics) method.
   */
  protected void paintComponent(java.awt.Graphics g) {

    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    Paint saved = g2.getPaint();

    // Pick the fill: disabled is lighter, pressed is two steps darker, hover is one step darker,
    // otherwise the base colour.
    Color bg;
    if( this.enabled ) {
      if( this.selected ) {
        bg = this.back.darker().darker();
      } else {
        if( this.mouse_in ) {
          bg = this.back.darker();
        } else {
          bg = this.back;
        }
      }
    } else {
      bg = this.back.brighter();
    }

    int mihorz = (int)( this.getWidth()*0.6f );
    int mivert = (int)( this.getHeight()*0.6f );

    float[] fracs1 = { 0.0f, 0.5f, 1.0f };
    // The vertical gradient is bright at the top and darker from halfway down, which gives the
    // glass shine.
    Color[] colors1 = { bg.brighter(), bg.darker(), bg.darker() };
    LinearGradientPaint grad1 = new LinearGradientPaint( 0.0f, 0.0f, 0.0f, this.getHeight(), fracs1, colors1 );

    g2.setPaint( grad1 );
    g2.fillRoundRect( 0, 0, this.getWidth(), this.getHeight(), 10, 10 );

    float[] fracs2 = { 0.0f, 0.4f, 0.6f, 1.0f };
    Color[] colors2 = { Color.white, bg, bg.darker(), bg.darker() };
    LinearGradientPaint grad2 = new LinearGradientPaint( 0.0f, 0.0f, 0.0f, this.getHeight(), fracs2, colors2 );

    g2.setPaint( grad2 );
    g2.fillRoundRect( mihorz, mivert, 
                      this.getWidth()-(2*mihorz), this.getHeight()-(2*mivert), 10, 10 );

    // Restore the caller's paint so later drawing with the same Graphics is not affected.
    g2.setPaint(saved);
  }


  /**
   * Programmatically clicks button.
   */
  public final synchronized void click() {
    // A disabled button ignores programmatic clicks. The handlers get null events, so they must
    // not read the event.
    if (enabled) {
      this.mousePressed(null);
      this.mouseReleased(null);
      // While the pointer is inside, the release has fired the action already.
      if (!this.mouse_in) {
        this.fireAction();
      }
    }
  }


  /**
   * Sets enabled state. If enabled, button is selectable. If disabled, button can't be selected.
   */
  public void setEnabled( boolean enabled ) {
    super.setEnabled(enabled);
    this.lbl.setEnabled(enabled);
    // Keep the local flag in step with the component; painting and click() read this one.
    this.enabled = enabled;
  }


  /**
   * Overridden method sets mouse in and repaints.
   */
  public void mouseEntered( java.awt.event.MouseEvent m) {
    this.mouse_in = true;
    this.repaint();
  }
 
 
  /**
   * Overridden method sets mouse out and repaints.
   */
  public void mouseExited( java.awt.event.MouseEvent m) {
    this.mouse_in = false;
    this.repaint();
  }


  /**
   * This method is unimplemented. Satisfies event handling interface contract.
   */
  public void mouseClicked( java.awt.event.MouseEvent m) {
  }


  /**
   * Repaints during mouse pressed event.
   */
  public void mousePressed( java.awt.event.MouseEvent m) {
    this.selected = true;
    this.lbl.setForeground( Color.white);
    this.repaint();
  }


  /**
   * Repaints during mouse realeased event. Fires action event if selected.
   */
  public void mouseReleased( java.awt.event.MouseEvent m) {
 
    // Save the state before clearing it, because the fire decision needs the state from before
    // this release.
    boolean was_selected = this.selected;
    this.selected = false; 
    // Restore the text colour given at construction; pressing had switched it to white.
    this.lbl.setForeground( this.fore );
    this.repaint();
 
    // If was selected and mouse has not left the button, notify action listeners.
    if( was_selected && this.mouse_in ) {
      this.fireAction();
    }
  }


  /**
   * Notifies all registered listeners of mouse released in button.
   */
  private void fireAction() {
    Object[] listeners = listenerList.getListenerList();
    // The listener list holds class and listener pairs, so step by two and match the class before
    // casting.
    for (int i = 0; i < listeners.length; i += 2) {
      // The action command is the label text, so one listener can tell buttons apart by their
      // caption.
      if( listeners[i] == ActionListener.class ) {
        ((ActionListener)listeners[i+1]).actionPerformed( new ActionEvent(
                                                              this,
                                                              ActionEvent.ACTION_PERFORMED,
                                                              this.lbl.getText()) );
      }
    }
  }


  /**
   * Adds an ActionListener object to the list of registered listeners.
   */
  public final void addActionListener(ActionListener l) {
    listenerList.add( ActionListener.class, l);
  }
}
