/*
 * Border that outlines its component with a rounded rectangle, corner arcs of 10, in one colour
 * with a one-pixel stroke, adding an inner second outline only when hilite is set.
 */
package com.valsaza.sypbatch.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.AbstractBorder;

public class RoundedBorder
  extends AbstractBorder
{
  private int rounding = 0;
  private boolean hilite = false;
  private Color clr = null;
  private float thickness = 1.0F;
  
  RoundedBorder(Color clr, byte dummy)
  {
    this(clr);
  }
  
  private RoundedBorder(Color clr)
  {
    this.rounding = 10;
    this.clr = clr;
    this.hilite = false;
    this.thickness = 1.0F;
  }
  
  public boolean isBorderOpaque()
  {
    return true;
  }
  
  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
  {
    Graphics2D g2 = (Graphics2D)g;
    
    g2.setColor(this.clr);
    g2.setStroke(new BasicStroke(this.thickness));
    // Width and height are reduced by one so the stroke's right and bottom edges fall inside the
    // painted area.
    g2.drawRoundRect(x, y, w - 1, h - 1, this.rounding, this.rounding);
    if (this.hilite) {
      g2.drawRoundRect(x + 2, y + 2, w - 5, h - 5, this.rounding, this.rounding);
    }
  }
}
