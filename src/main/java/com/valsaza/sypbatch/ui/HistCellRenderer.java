/*
 * Renders history table cells as opaque, padded labels. Selected rows get the dark background,
 * column 2 is right-aligned, and a "FAIL" value in column 4 shows in red.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.MyColor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class HistCellRenderer extends JLabel implements TableCellRenderer {

  private static final Border border = BorderFactory.createEmptyBorder(0,3,0,3);

  public HistCellRenderer( ) {
    super();
    this.setOpaque(true);
  }

  public Component getTableCellRendererComponent(
                                             JTable table,
                                             Object obj,
                                             boolean isSelected,
                                             boolean hasFocus,
                                             int row,
                                             int column )
  {
    // Values are cast to String, so the model must supply Strings.
    this.setText( (String)obj );

    if( isSelected ) {
      this.setBackground( MyColor.BKGD_DK );
    } else {
      this.setBackground(Color.white);
    }

    if( column == 2 ) {
      this.setHorizontalAlignment( SwingConstants.RIGHT );
    } else {
      this.setHorizontalAlignment( SwingConstants.LEADING );
    }

    // The match is exact and case-sensitive; any other column 4 value stays black.
    if( column == 4 && ((String)obj).equals( "FAIL" )) {
      this.setForeground( Color.red );
    } else {
      this.setForeground( Color.black );
    }
    // Three pixels of left and right padding keep the text off the cell edges.
    this.setBorder(border);
    return this;
  }

}
