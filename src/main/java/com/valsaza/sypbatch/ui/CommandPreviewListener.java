/*
 * Shows a borderless, non-modal popup over a command text panel for as long as the mouse button is
 * held down. The popup displays the panel's text after SysdateReplace substitutes date variables,
 * using the value from jobDefPanel.getHolCal(). A press builds and shows a new dialog, and the
 * following release hides and disposes it. The dialog field carries the popup from one event to
 * the other, so a release expects an earlier press.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.api.AbstractJobCmdPanel;
import com.valsaza.sypbatch.api.SypbatchException;
import com.valsaza.sypbatch.common.SysdateReplace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * This class is a mouse listener to provide "preview" balloon functionality
 * to all of the request/command text fields.
 */
public class CommandPreviewListener extends MouseAdapter
  {
    /**
     * Logger
     */
    private static Logger logger = Logger.getLogger( CommandPreviewListener.class.getName() );


    /**
     * Main frame
     */
    private JFrame           frame;

    
     /**
     * Host job definition panel.
     */
    private JobDefPanel      jobDefPanel;
    
    /**
     * Text panel with balloon help.
     */
    private AbstractJobCmdPanel     cmdPanel;
    
    /**
     * Preview text font
     */
    private Font             font;
    
    /**
     * Preview dialog.
     */
    private JDialog          dialog;

    public CommandPreviewListener( JFrame frame, JobDefPanel host, AbstractJobCmdPanel panel, Font messageFont )
      {
        this.frame = frame;
        this.jobDefPanel = host;
        this.cmdPanel = panel;
        font = messageFont;
      }
    
    
    @Override
    public void mousePressed( MouseEvent event )
      {
        // Create the dialog and add the text area
        
        dialog = new JDialog( frame, false );
        // This must run before pack(), because Swing refuses to change decoration once the dialog
        // is displayable.
        dialog.setUndecorated( true ); // remove window borders/title
        
        JTextArea text;
        text = new JTextArea();
        text.setEditable( false );
        text.setLineWrap( true );
        text.setWrapStyleWord( true );
        text.setFont( font );
        
        text.setBackground( Color.getHSBColor( 0.1440f, 0.17f, 1f ) );      
        try {
            // If substitution fails, the reason is only logged, and the popup shows a fixed notice
            // rather than the unsubstituted text.
            String str = SysdateReplace.replace( cmdPanel.getText(), jobDefPanel.getHolCal() );
            text.setText( str );
        } catch ( SypbatchException e ) {
            logger.warning( e.getMessage() );
            text.setText("[Error trying to perform date variable substitution.]");
        }
        dialog.add( text );
   
        // Set dialog size
        Dimension size = cmdPanel.getSize();
        // Width always follows the panel, and height is bounded by the panel height plus 2 and by
        // 500; pack() applies the 300 preferred height, so a 400x60 panel gives a 400x300 popup.
        dialog.setMinimumSize( new Dimension( size.width, size.height+2 ) );
        dialog.setMaximumSize( new Dimension( size.width, 500 ) );
        dialog.setPreferredSize( new Dimension( size.width, 300 ) );
        dialog.pack();
        
        // Placing the popup at the panel's screen origin covers the panel, and getLocationOnScreen
        // needs the panel to be showing.
        dialog.setLocation( cmdPanel.getLocationOnScreen() );
        dialog.setVisible( true );
      }
    
    
    @Override
    public void mouseReleased( MouseEvent event )
      {
        // Disposing releases the native window, and the next press builds a fresh dialog.
        dialog.setVisible( false );
        dialog.dispose();
      }
  }
