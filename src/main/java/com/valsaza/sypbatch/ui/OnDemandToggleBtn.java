/*
 * Icon-only toggle button whose normal, rollover and selected images are loaded through the given
 * class loader. Filter listeners registered on it are notified through the static fireFilterEvent.
 */
package com.valsaza.sypbatch.ui;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class OnDemandToggleBtn
  extends JToggleButton
{
  public OnDemandToggleBtn(ClassLoader loader)
  {
    super(new ImageIcon(loader.getResource("image/clock.png")), false);
    
    setRolloverIcon(new ImageIcon(loader.getResource("image/clock_roll.png")));
    setSelectedIcon(new ImageIcon(loader.getResource("image/clock_down.png")));
    setContentAreaFilled(false);
    setBorderPainted(false);
    setFocusable(false);
    
    // Giving minimum, preferred and maximum the same 24 by 24 size keeps layouts from stretching
    // or shrinking the button.
    setMaximumSize(new Dimension(24, 24));
    setPreferredSize(new Dimension(24, 24));
    setMinimumSize(new Dimension(24, 24));
    setToolTipText("Toggle display of on-demand jobs");
    
    addActionListener(new OnDemandToggleListener(this));
  }
  
  public final void addFilterListener(FilterListener listener)
  {
    this.listenerList.add(FilterListener.class, listener);
  }
  
  static void fireFilterEvent(OnDemandToggleBtn btn)
  {
    Object[] listeners = btn.listenerList.getListenerList();
    // The listener array holds class and listener pairs, so stepping by two visits each class
    // entry with its listener at i + 1; each match gets its own FilterEvent.
    for (int i = 0; i < listeners.length; i += 2) {
      if (listeners[i] == FilterListener.class) {
        ((FilterListener)listeners[(i + 1)]).filtered(new FilterEvent(btn));
      }
    }
  }
}
