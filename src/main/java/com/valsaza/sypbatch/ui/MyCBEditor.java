/*
 * Text field that serves as a combo box editor: the edited item is the field's text, and action
 * listeners are kept in the component's own listener list under the ActionListener key.
 */
package com.valsaza.sypbatch.ui;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;

public class MyCBEditor
  extends ChangeAwareTextField
  implements ComboBoxEditor
{
  MyCBEditor()
  {
    super(15);
  }
  
  public void addActionListener(ActionListener listener)
  {
    this.listenerList.add(ActionListener.class, listener);
  }
  
  public Component getEditorComponent()
  {
    return this;
  }
  
  public Object getItem()
  {
    return getText();
  }
  
  public void removeActionListener(ActionListener listener)
  {
    if (listener != null) {
      this.listenerList.remove(ActionListener.class, listener);
    }
  }
  
  public void selectAll()
  {
    super.selectAll();
  }
  
  public void setItem(Object obj)
  {
    // Items are cast to String, so a combo box holding other item types fails here with a
    // ClassCastException.
    setText((String)obj);
  }
}
