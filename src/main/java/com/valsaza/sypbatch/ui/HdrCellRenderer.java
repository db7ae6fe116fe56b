/*
 * Renders job table column headers with one shared label. getTableCellRendererComponent shows text
 * for String values and the check icon otherwise. paintComponent then draws a light gradient cell
 * with bevel edges and centres the text or icon itself.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.MyColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for job table column headers.
 *
 * Draws a gradient header cell showing either the header text or a check icon.
 */
public class HdrCellRenderer extends JLabel implements TableCellRenderer {
 /**
  * Loaded once per renderer and reused for every header that is not text.
  */
 private ImageIcon icon = null;
 public HdrCellRenderer() {
  ClassLoader cl = this.getClass().getClassLoader();
  this.icon = new ImageIcon( cl.getResource("image/outline_check.gif"));
 }


 /**
  * Sets cell as either image or text.
  */
 public Component getTableCellRendererComponent(
                                    JTable table,
                                    Object obj,
                                    boolean isSelected,
                                    boolean hasFocus,
                                    int row,
                                    int column )
 {
  // Any non-String value, null included, shows the icon instead of text.
  if( obj instanceof String ) {
   this.setIcon(null);
   this.setText( (String)obj );
  } else {
   this.setIcon( icon );
   this.setText( null );
  }
  // Cause horizontal centering of text or icon
  this.setAlignmentX( Component.CENTER_ALIGNMENT );
  return this;
 }
 
 protected void paintComponent(Graphics g) {
  super.paintComponent( g );
  Graphics2D g2 = (Graphics2D)g;
  Paint saved = g2.getPaint();

  int jw = this.getWidth();
  int jh = this.getHeight();

  // Gradient runs top to bottom, from a brighter shade down to the base background colour.
  g2.setPaint( new GradientPaint(0.0f, 0.0f, MyColor.BKGD_LT.brighter(),
                                 0f, this.getHeight(), MyColor.BKGD_LT) );
  // Fill cell with gradient color
  g2.fillRect( 1, 1, jw-2, jh-2 );

  // Light top and left edges with darker bottom and right edges give the cell a raised look.
  g2.setPaint( MyColor.BKGD_LT.brighter().brighter());
  g2.drawLine( 0, 0, 0, jh );
  g2.drawLine( 0, 0, jw, 0 );

  g2.setPaint( MyColor.BKGD_LT.darker() );
  g2.drawLine( 0, jh, jw, jh );
  g2.drawLine( jw, 0, jw, jh );

  String text;
  if( (text = this.getText()) != null && text != "" ) {
   g2.setPaint( Color.black );
   FontMetrics fm = g2.getFontMetrics();
   int asc = fm.getMaxAscent();
   int desc = fm.getMaxDescent();
   int width= fm.stringWidth( text );
   // A baseline of jh/2 - desc/2 + asc/2 centres the text vertically; e.g. jh 20, asc 12, desc 4
   // gives y = 10 - 2 + 6 = 14.
   g2.drawString( text, jw/2 - width/2, jh/2 - desc/2 + asc/2 );
  } else {
   Image image = this.icon.getImage();
   int imw = image.getWidth(this);
   int imh = image.getHeight(this);
   // The icon is centred the same way; e.g. a 16x16 image in a 60x20 cell is drawn at (22, 2).
   g2.drawImage( image, jw/2 - imw/2, jh/2 - imh/2, this );
  }
  g2.setPaint( saved );
 }
}
