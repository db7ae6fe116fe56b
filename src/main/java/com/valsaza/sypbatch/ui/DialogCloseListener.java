/*
 * Disposes the given About dialog as soon as a mouse button is pressed on whatever component this
 * listener is added to.
 */
package com.valsaza.sypbatch.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DialogCloseListener
  extends MouseAdapter
{
  private AboutDlog dialog;
  
  DialogCloseListener(AboutDlog dlog)
  {
    this.dialog = dlog;
  }
  
  public final void mousePressed(MouseEvent e)
  {
    this.dialog.dispose();
  }
}
