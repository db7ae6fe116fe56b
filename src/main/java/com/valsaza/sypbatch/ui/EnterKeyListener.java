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
    // Consuming Enter stops the text area from also inserting a newline.
    if ((this.searchPanel.isEnabled()) && 
      (e.getKeyCode() == KeyEvent.VK_ENTER))
    {
      this.searchPanel.search_btn.click();
      e.consume();
    }
  }
}
