/*
 * Renders job table cells over a vertical gradient of a row colour looked up from column 3. Column
 * 0 shows a check icon when its value is set and not "0"; the other columns show their text.
 * Selected and target rows get a yellow frame and yellow text, and the JobTable's fixed row gets a
 * blue frame. Each frame is split into first, middle and last pieces so the whole row reads as one
 * outlined band.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.MyColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for job table cells.
 */
public class JobCellRenderer extends JLabel implements TableCellRenderer {

  /**
   * The border fields below are built from these colours once, when the class loads.
   */
  private static Color highlightColor = Color.yellow;
  private static Color accentColor = Color.blue;

  /**
   * The first cell omits its right edge, middle cells omit both sides and the last cell omits its
   * left edge, so adjacent cells join into one frame.
   */
  private static Border selectedFirstColBorder = BorderFactory.createMatteBorder(2,2,2,0,highlightColor);
  private static Border selectedMiddleColBorder = BorderFactory.createMatteBorder(2,0,2,0,highlightColor);
  private static Border selectedLastColBorder = BorderFactory.createMatteBorder(2,0,2,2,highlightColor);

  private static Border fixedFirstColBorder = BorderFactory.createMatteBorder(2,2,2,0,accentColor);
  private static Border fixedMiddleColBorder = BorderFactory.createMatteBorder(2,0,2,0,accentColor);
  private static Border fixedLastColBorder = BorderFactory.createMatteBorder(2,0,2,2,accentColor);

  /**
   * A two-pixel left inset keeps column 0 content off the edge when no frame is drawn.
   */
  private static Border emptyLeftBorder = BorderFactory.createEmptyBorder(0,2,0,0);

  private ImageIcon icon = null;

  public JobCellRenderer() {

    super();
    ClassLoader cl = this.getClass().getClassLoader();
    this.icon = new ImageIcon( cl.getResource("image/white_check.gif"));
    // Non-opaque so JLabel does not fill its background; paintComponent draws the gradient
    // instead.
    this.setOpaque(false);
    this.setFont( new Font( this.getFont().getFontName(), this.getFont().getStyle(), 11));
  }

  public Component getTableCellRendererComponent(
                                             JTable table,
                                             Object obj,
                                             boolean isSelected,
                                             boolean hasFocus,
                                             int row,
                                             int column )
  {
    // This cast means the renderer works only on JobTable instances.
    JobTable jobTable = (JobTable)table;

    int colCnt = table.getColumnCount();

    if( column == 0 ) {
      // Any non-null value other than "0" counts as checked; e.g. "1" shows the icon, while "0" or
      // null shows none.
      if( obj != null && !((String)obj).equals( "0" )){
        this.setIcon(this.icon);
      } else {
        this.setIcon(null);
      }
      this.setText( null );
    } else {
      this.setIcon(null);
      this.setText( (String)obj );
    }

    Color clr;
    // The row colour comes from the value in column 3. A null colour means none is defined, and
    // the cell gets grey, unframed, with white text.
    if( (clr = MyColor.getClr( (String)table.getValueAt(row,3) )) != null ) {

      this.setBackground( clr );
      this.setForeground( Color.white );

      // The selection and target-row frame wins over the fixed-row frame, and a fixed row of -1 is
      // treated as none.
      int fixedRow = jobTable.getFixedRow();
      int targetRow = jobTable.getTargetRow();

      if( isSelected || row == targetRow ) {

        if( column == 0 ) {
          this.setBorder( selectedFirstColBorder );
        } else if( column == colCnt-1 ) {
          this.setBorder( selectedLastColBorder );
        } else {
          this.setBorder( selectedMiddleColBorder );
        }
        this.setForeground( Color.yellow );

      } else if( fixedRow != -1 && row == fixedRow ) {

        if( column == 0 ) {
          this.setBorder( fixedFirstColBorder );
        } else if( column == colCnt-1 ) {
          this.setBorder( fixedLastColBorder );
        } else {
          this.setBorder( fixedMiddleColBorder );
        }
      } else {
        if( column == 0 ) {
          this.setBorder(emptyLeftBorder);
        } else {
          this.setBorder(null);
        }
      }
   // Paints gray cell when no color is defined.
   } else {
     this.setBackground( Color.GRAY );
     this.setForeground( Color.white );
     this.setBorder( column == 0 ? emptyLeftBorder : null );
   }
    return this;
  }

  public void paintComponent( Graphics g ) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    // The gradient fades from the background colour at the top to a darker shade at the bottom.
    GradientPaint gp = new GradientPaint( 0, 0, this.getBackground(), 0, this.getHeight(), this.getBackground().darker());
    Paint saved = g2.getPaint();
    g2.setPaint( gp );
    g2.fillRect( 0, 0, this.getWidth(), this.getHeight());
    g2.setPaint( saved );
    // Calling super after the fill draws the icon or text on top of the gradient.
    super.paintComponent( g2 );
  }
}
