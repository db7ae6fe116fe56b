/*
 * Builds and immediately shows a non-modal notice dialog with an info icon, a message, a clickable
 * link label and an OK button. The constructor lays these out in nested Boxes, then packs, centres
 * and shows the dialog, so constructing the object is enough to display it. The dialog is its own
 * listener: the OK button closes and disposes it, and mouse events on the link label open the web
 * page through Util.openURI and change the cursor.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Dialog displayed to trial version users when trying to access a feature
 * not available in trial version.
 */
public class FeatureNotAvailDlog extends JDialog
                                 implements ActionListener, MouseListener {

  /**
   * Logger handed to Util.openURI along with the link target.
   */
  private static Logger logger = Logger.getLogger( FeatureNotAvailDlog.class.getName() );
  private JLabel msg = new JLabel("<html>This feature not available in the trial version." +
                                  "<br>To purchase a fully functional version please visit:<br>");

  private JLabel link = new JLabel("<html>     <a href=\"http://www.vendor.example\">www.vendor.example</a></html>");
  private JLabel info_lbl = new JLabel( new ImageIcon(
                             this.getClass().getClassLoader().getResource("image/info.png")));
  private JButton ok_btn;

 /**  
  * Creates feature not available dlog
  */
  public FeatureNotAvailDlog( JFrame parent ) {

    // The false argument makes the dialog non-modal, so setVisible(true) at the end of the
    // constructor returns at once instead of blocking the caller.
    super( parent, "Feature Not Available", false);

    // Alignment 0.5 centres each child horizontally within the vertical Box.
    this.msg.setAlignmentX( 0.5f );  
    this.link.setAlignmentX( 0.5f );
    this.ok_btn = new JButton("OK");
    this.ok_btn.setAlignmentX( 0.5f );

    this.link.addMouseListener(this);

    this.ok_btn.addActionListener(this);

    Box msgbx = Box.createVerticalBox();
    msgbx.add( this.msg );
    msgbx.add( Box.createVerticalStrut(5) );
    msgbx.add( this.link );

    Box infobx = Box.createHorizontalBox();
    infobx.add( this.info_lbl );
    infobx.add( Box.createHorizontalStrut(10));
    infobx.add( msgbx );

    Box btnbx = Box.createVerticalBox();
    btnbx.setBorder( BorderFactory.createEmptyBorder( 10,10,10,10));
    btnbx.add( infobx );
    btnbx.add( Box.createVerticalStrut(10));
    btnbx.add( this.ok_btn );

    this.getContentPane().add( btnbx );
    // pack must come before centerDlog and setVisible so the dialog already has its content-based
    // size when it is positioned and shown.
    this.pack();
    Util.centerDlog(this );
    this.setResizable(false);
    this.setVisible(true);
  }

  /**
   * Closes and disposes dialog.
   */
  public void actionPerformed (ActionEvent ae) {
    // Only events whose source is the OK button close the dialog.
    if( ae.getSource() == this.ok_btn ) {
      this.setVisible(false);
      this.dispose();
    }
  }

  /**
   * Link label handler
   */
  public void mouseClicked(final MouseEvent me) { 
    // Click counts start at one, so every click event on the label passes this test.
    if( me.getClickCount() > 0 )  {
      Util.openURI( "http://www.vendor.example", logger );
    }
  }

  /**
   * Link label handler
   */
  public void mouseEntered( final MouseEvent me ) {
    // The cursor is set on the whole dialog, not just the label, while the pointer is over the
    // link.
    this.setCursor(Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ));
  }

  /**
   * Link label handler
   */
  public void mouseExited( final MouseEvent me ) {
    this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
  }

  /**
   * Link label handler
   */
  public void mousePressed( final MouseEvent me ) {
    // While the mouse button is held, the wait cursor shows until mouseReleased restores the
    // default.
    this.setForeground( Color.RED );
    this.setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
  }

  /**
   * Link label handler
   */
   public void mouseReleased( final MouseEvent me ) {
    this.setForeground( Color.BLUE );
    this.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
}
