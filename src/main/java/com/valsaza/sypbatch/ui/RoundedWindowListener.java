/*
 * On every resize, sets the About dialog's window shape to a rounded rectangle of its new size
 * with 37-pixel corner arcs, so the outline follows the size.
 */
package com.valsaza.sypbatch.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;

final class RoundedWindowListener
  extends ComponentAdapter
{
  private AboutDlog dialog;
  
  RoundedWindowListener(AboutDlog dlog)
  {
    this.dialog = dlog;
  }
  
  public final void componentResized(ComponentEvent e)
  {
    RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0.0F, 
      0.0F, this.dialog.getWidth(), this.dialog.getHeight(), 37.0F, 
      37.0F);
    this.dialog.setShape(r2d);
  }
}
