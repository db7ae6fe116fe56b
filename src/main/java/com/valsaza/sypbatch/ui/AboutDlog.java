package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.BuildID;
import com.valsaza.sypbatch.common.MyColor;
import com.valsaza.sypbatch.common.ProductLevel;
import com.valsaza.sypbatch.common.Util;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Help > About: an undecorated dialog with rounded corners. Any mouse press closes it, and
 * creating it is enough to display it.
 */
public class AboutDlog extends JDialog {

  public AboutDlog( JFrame parent ) {
    super( parent, false );
    // Only an undecorated window can take the rounded shape.
    this.setUndecorated( true );
    this.addMouseListener( new DialogCloseListener( this ));
    this.addComponentListener( new RoundedWindowListener( this ));

    JLabel info = new JLabel( "<html><center><b>Batch job scheduler</b><br><br>" +
                              ( ProductLevel.trial ? "Trial version<br>" : "" ) +
                              "Build " + BuildID.getBuildID() + "<br><br>" +
                              "Click to close.</center></html>", SwingConstants.CENTER );
    info.setBorder( BorderFactory.createEmptyBorder( 30, 40, 30, 40 ));
    this.getContentPane().setBackground( MyColor.BKGD_LT );
    this.getContentPane().add( info );
    this.pack();
    Util.centerDlog( this );
    this.setVisible( true );
  }
}
