/*
 * Draws a fixed 16x16 button as a grey disc with a white cross, darker grey while the pointer is
 * over it.
 */
package com.valsaza.sypbatch.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * A small 16x16 "x" button that paints itself: a grey disc with a white cross.
 */
public class CloseBox extends JButton {

  public CloseBox() {
    // Preferred, minimum and maximum sizes are all 16x16, so layouts that honour them keep the
    // fixed drawing coordinates inside the button.
    Dimension d = new Dimension( 16, 16 );
    this.setPreferredSize( d );
    this.setMinimumSize( d );
    this.setMaximumSize( d );
    this.setBorderPainted( false );
    this.setFocusable( false );
  }

  protected void paintComponent( Graphics g ) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    // When opaque, the parent's background, or white with no parent, is filled first, because the
    // disc leaves the corners unpainted.
    if( this.isOpaque() ) {
      g2.setColor( this.getParent() == null ? Color.white : this.getParent().getBackground() );
      g2.fillRect( 0, 0, this.getWidth(), this.getHeight() );
    }
    g2.setColor( this.getModel().isRollover() ? Color.darkGray : Color.gray );
    g2.fillOval( 1, 1, 14, 14 );
    g2.setColor( Color.white );
    g2.setStroke( new BasicStroke( 2.0f ));
    g2.drawLine( 5, 5, 10, 10 );
    g2.drawLine( 10, 5, 5, 10 );
  }
}
