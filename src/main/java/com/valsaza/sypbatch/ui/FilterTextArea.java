package com.valsaza.sypbatch.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

/**
 * Text area used to filter jobs in job table display.
 * The text area contains a "close" box to allow the user to clear
 * the filter string.
 */
public class FilterTextArea extends JTextArea implements ActionListener {

  CloseBox cb = new CloseBox();

  public FilterTextArea() {
    // One row and fifteen columns, used as a single-line filter field.
    super( 1, 15);
    this.cb.setOpaque(true);
    this.cb.addActionListener(this);
    this.cb.addMouseListener( new FilterTextAreaDefaultCursorListener( this ));
    // The close box is a child of the text area and is placed by hand in paintComponent, not by a
    // layout.
    this.add( cb );
    this.addMouseListener( new FilterTextAreaHandCursorListener( this ));
    this.addKeyListener( new FilterTextAreaKeyListener( this ));
  }


  @Override
  protected void paintComponent( Graphics g ) {
    Dimension d = this.getSize();
    // Keeps the 16x16 close box vertically centred and 4 px from the right edge. For a 150x24 area
    // its bounds are (130, 4).
    this.cb.setBounds( d.width-16-4, (d.height-16)/2, 16, 16 );
    super.paintComponent(g);
    // Paints the close box after the text, so it is drawn on top.
    this.paintComponents(g);
  }


  /**
   * Notifies all registered listeners of change in filter text string.
   */
  final void fireFilterEvent() {
    Object[] listeners = listenerList.getListenerList();
    for (int i = 0; i < listeners.length; i += 2) {
      if( listeners[i] == FilterListener.class ) {
        ((FilterListener)listeners[i+1]).filtered(new FilterEvent(this));
      }
    }
  }


  /**
   * Adds a FilterListener object to the list of registered listeners.
   */
  public final void addFilterListener( FilterListener fl) {
    listenerList.add( FilterListener.class, fl);
  }


  /** 
   * Action handler for close box.
   */
  public void actionPerformed( ActionEvent ae ) {
    // Clear the text first, so listeners see the empty filter when notified.
    this.setText(""); 
    this.fireFilterEvent();
  }

}
