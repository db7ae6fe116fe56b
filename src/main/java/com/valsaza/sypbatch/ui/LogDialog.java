/*
 * Shows one job log in a non-modal dialog: the constructor puts the text in a read-only monospaced
 * area inside a scroll pane, adds a Close button below it, sizes the window and makes it visible,
 * and the Close button's action hides and disposes it.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a job log, read-only. Creating the dialog is enough to display it.
 */
public class LogDialog extends JDialog implements ActionListener {

  private JButton close_btn = new JButton("Close");

  /**
   * @param parent main frame
   * @param title job/type/state/last finish
   * @param text the log
   */
  public LogDialog( JFrame parent, String title, String text ) {
    // False makes the dialog non-modal, so the main frame stays usable while the log is open.
    super( parent, title, false );

    JTextArea log_ta = new JTextArea( text );
    log_ta.setEditable( false );
    log_ta.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ));
    // Keeps the view at the top of the log when it opens.
    log_ta.setCaretPosition( 0 );
    JScrollPane jsp = new JScrollPane( log_ta );
    jsp.setPreferredSize( new Dimension( 640, 400 ));

    this.close_btn.addActionListener( this );
    Box btnbx = Box.createHorizontalBox();
    btnbx.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));
    // The glue takes the spare width, pushing Close to the right edge.
    btnbx.add( Box.createHorizontalGlue() );
    btnbx.add( this.close_btn );

    this.getContentPane().add( jsp, BorderLayout.CENTER );
    this.getContentPane().add( btnbx, BorderLayout.PAGE_END );
    this.pack();
    Util.centerDlog( this );
    this.setVisible( true );
  }

  public void actionPerformed( ActionEvent ae ) {
    this.setVisible( false );
    this.dispose();
  }
}
