package com.valsaza.sypbatch.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel with a title bar above its content.
 */
public class LabelPanel extends JPanel {

  public LabelPanel( String title, Color background, Color foreground ) {
    super( new BorderLayout() );
    JLabel label = new JLabel( title );
    label.setOpaque( true );
    // A look-and-feel colour (a UIResource) would be replaced by the look-and-feel's own default.
    label.setBackground( background == null ? null : new Color( background.getRGB() ));
    label.setForeground( foreground );
    label.setBorder( BorderFactory.createEmptyBorder( 2, 5, 2, 5 ));
    this.add( label, BorderLayout.NORTH );
  }

  /**
   * Places the content under the title.
   */
  public final void addContent( Component content ) {
    this.add( content, BorderLayout.CENTER );
  }
}
