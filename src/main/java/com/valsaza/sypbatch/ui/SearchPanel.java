/*
 * Horizontal search bar: terms typed in the Find field are copied to the read-only Current field
 * when Go is clicked or Enter is pressed, then every registered FilterListener is told to
 * refilter. Listeners read the terms back through getSearchTerms, which splits the Current text,
 * so an empty Current field means no search. Clear empties that field and notifies again; the
 * close box also removes the bar from its split pane and resets the application's search button
 * and menu item.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.common.MyColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

public class SearchPanel
  extends JPanel
  implements ActionListener
{
  private JLabel new_lbl = new JLabel("Find: ");
  private JLabel curr_lbl = new JLabel("Current: ");
  private JTextArea new_txt = new JTextArea(1, 30);
  private JTextArea curr_txt = new JTextArea(1, 30);
  /**
   * EnterKeyListener reaches this button directly and clicks it when Enter is pressed in the Find
   * field.
   */
  GlassButton search_btn = new GlassButton(" Go ", Color.white, MyColor.BKGD_DK, Color.white);
  private GlassButton clear_btn = new GlassButton(" Clear ", Color.white, MyColor.BKGD_DK, Color.white);
  private CloseBox close_box = new CloseBox();
  private JSplitPane parent_pane = null;
  private JToggleButton app_search_btn;
  private JMenuItem app_search_item;
  
  public SearchPanel(JSplitPane parent_pane, JToggleButton app_search_btn, JMenuItem app_search_item)
  {
    this.parent_pane = parent_pane;
    this.app_search_btn = app_search_btn;
    this.app_search_item = app_search_item;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    
    // Pinning minimum, preferred and maximum to the one-row, 30-column preferred size stops
    // BoxLayout from stretching the text area across the bar.
    Dimension ps = this.new_txt.getPreferredSize();
    this.new_txt.setMaximumSize(ps);
    this.new_txt.setPreferredSize(ps);
    this.new_txt.setMinimumSize(ps);
    this.new_txt.setToolTipText("Type search terms separated by spaces.");
    this.new_txt.addKeyListener(new EnterKeyListener(this));
    
    this.search_btn.addActionListener(this);
    this.search_btn.setToolTipText("Execute search.");
    
    this.curr_txt.setEditable(false);
    // The Current field takes the Find field's size, so both boxes match.
    ps = this.new_txt.getPreferredSize();
    this.curr_txt.setMaximumSize(ps);
    this.curr_txt.setPreferredSize(ps);
    this.curr_txt.setMinimumSize(ps);
    this.curr_txt.setToolTipText("Search terms of last search.");
    
    this.clear_btn.addActionListener(this);
    this.clear_btn.setToolTipText("Clear current search.");
    
    this.close_box.addActionListener(this);
    this.close_box.setToolTipText("Clear current search and close search panel.");
    
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(this.new_lbl);
    add(this.new_txt);
    
    add(Box.createHorizontalStrut(8));
    add(this.search_btn);
    
    add(Box.createHorizontalStrut(8));
    add(this.curr_lbl);
    add(this.curr_txt);
    
    add(Box.createHorizontalStrut(8));
    add(this.clear_btn);
    
    add(Box.createHorizontalGlue());
    add(this.close_box);
    
    // Only the preferred width is fixed at 800; the height stays what the layout computed from the
    // children.
    Dimension sz = new Dimension(800, getPreferredSize().height);
    setPreferredSize(sz);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source == this.close_box)
    {
      clearSearch();
      // Clearing the top component takes the bar out of the split pane; the toggle button is then
      // deselected and the menu item re-enabled.
      this.parent_pane.setTopComponent(null);
      this.app_search_btn.setSelected(false);
      this.app_search_item.setEnabled(true);
    }
    else if (source == this.search_btn)
    {
      // The Find text is copied first because listeners read terms from the Current field, not
      // from what is being typed.
      String curr = this.new_txt.getText();
      this.curr_txt.setText(curr);
      
      fireSearch();
    }
    else if (source == this.clear_btn)
    {
      clearSearch();
    }
  }
  
  public final void clearSearch()
  {
    this.curr_txt.setText("");
    fireSearch();
  }
  
  public final String[] getSearchTerms()
  {
    String[] terms = null;
    String criteria = this.curr_txt.getText();
    // An empty field gives null rather than an empty array; otherwise "foo   bar" splits into
    // "foo" and "bar".
    if (!criteria.equals("")) {
      terms = criteria.split("\\s+");
    }
    return terms;
  }
  
  public void setEnabled(boolean b)
  {
    super.setEnabled(b);
    
    // The close box is not disabled, so the bar can still be closed while disabled.
    this.new_txt.setEnabled(b);
    this.search_btn.setEnabled(b);
    this.curr_txt.setEnabled(b);
    this.clear_btn.setEnabled(b);
  }
  
  public final boolean hasCurrentSearch()
  {
    String criteria = this.curr_txt.getText();
    // A disabled bar reports no search even when Current still holds text.
    return (isEnabled()) && (criteria != null) & (!criteria.equals(""));
  }
  
  private void fireSearch()
  {
    // The array holds class and listener pairs; each FilterListener gets a fresh FilterEvent with
    // this bar as source.
    Object[] listeners = this.listenerList.getListenerList();
    for (int i = 0; i < listeners.length; i += 2) {
      if (listeners[i] == FilterListener.class) {
        ((FilterListener)listeners[(i + 1)]).filtered(new FilterEvent(this));
      }
    }
  }
  
  public final void addSearchListener(FilterListener listener)
  {
    this.listenerList.add(FilterListener.class, listener);
  }
  
  protected void paintComponent(Graphics g)
  {
    int w = getWidth();
    int h = getHeight();
    
    Graphics2D g2d = (Graphics2D)g;
    // The previous paint is saved and restored at the end so the gradient does not carry into
    // later painting with the same Graphics.
    Paint p = g2d.getPaint();
    g2d.setPaint(
      new GradientPaint(0.0F, 0.0F, MyColor.BKGD_LT
      .brighter(), 0.0F, h, MyColor.BKGD_LT));
    
    g2d.fillRoundRect(0, 0, w, h, 10, 10);
    
    g2d.setColor(MyColor.BKGD_LT.darker());
    g2d.fillRoundRect(0, h + 1, w, h - 1, 10, 10);
    
    g2d.setPaint(p);
  }
  
  public void grabFocus()
  {
    super.grabFocus();
    // Focus passes on to the Find field so typing starts there.
    this.new_txt.grabFocus();
  }
}
