/*
 * Opens the status bar's pause_pop menu at the click point, relative to the clicked component, on
 * right-button clicks only.
 */
package com.valsaza.sypbatch.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

final class PopupMouseListener extends MouseAdapter
  {
    private ServerStatusBar statusBar;
    
    PopupMouseListener( ServerStatusBar owner )
      {
        super();
        statusBar = owner;
      }
   
    @Override
    public final void mouseClicked( MouseEvent event )
      {
        // Handle the popup menu
        if ( SwingUtilities.isRightMouseButton( event ))
          {
            statusBar.pause_pop.show( event.getComponent(), event.getX(), event.getY() );
          }
      }
  }
