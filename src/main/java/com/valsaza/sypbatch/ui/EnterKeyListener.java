package com.valsaza.sypbatch.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeyListener
  extends KeyAdapter
{
  private SearchPanel searchPanel;
  
  EnterKeyListener(SearchPanel sp)
  {
    this.searchPanel = sp;
  }
  
  public final void keyPressed(KeyEvent e)
  {
    // Key code 10 is KeyEvent.VK_ENTER; consuming it stops the text area from also inserting a
    // newline.
    if ((this.searchPanel.isEnabled()) && 
      (e.getKeyCode() == 10))
    {
      this.searchPanel.search_btn.click();
      e.consume();
    }
  }
}
