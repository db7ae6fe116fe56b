package com.valsaza.sypbatch.ui;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * Toggle button used to filter job table to display only the jobs within
 * connected graphs.
 */
public class ConnGraphToggleBtn extends JToggleButton {


 /**
  * Creates the cgraph filter toggle button using the specified class loader
  */
 public ConnGraphToggleBtn( ClassLoader cl ){
  // The second argument starts the button unselected, so the filter begins switched off.
  super( new ImageIcon(cl.getResource( "image/cg_filt.png")), false );
  this.setRolloverIcon( new ImageIcon( cl.getResource("image/cg_filt_roll.png") ));
  this.setSelectedIcon( new ImageIcon( cl.getResource("image/cg_filt_down.png") ));
  this.setContentAreaFilled( false );
  this.setBorderPainted( false );
  this.setFocusable(false);
  // Max, preferred and min sizes are all 24x24, so no layout can stretch or squeeze the icon
  // button.
  this.setMaximumSize( new Dimension( 24, 24));
  this.setPreferredSize( new Dimension( 24, 24));
  this.setMinimumSize( new Dimension( 24, 24));
  this.setToolTipText("Toggle display of connected graph jobs");
  this.addActionListener( new ConnGraphToggleListener( this ));
 }


 /**
  * Adds specified filter listener
  */
 public final void addFilterListener( FilterListener fl ) {
  listenerList.add( FilterListener.class, fl);
 }


 /**
  * Notifies all registered filter listeners that the button was toggled.
  */
 final void fireFilterEvent() {
  Object[] listeners = listenerList.getListenerList();
  // The listener list holds class and listener pairs, so step by two and match the class before
  // casting the entry after it.
  for ( int i = 0; i < listeners.length; i += 2 ) {
   if ( listeners[i] == FilterListener.class ) {
    ((FilterListener)listeners[i+1]).filtered( new FilterEvent( this ));
   }
  }
 }
}
