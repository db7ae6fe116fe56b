/*
 * Command editor panel built around one wrapped text area in a scroll pane: it returns the text,
 * inserts text at the caret, and rejects a blank command. Key, mouse, document, focus and undo
 * listeners are attached to the text area or its document, while the listener methods and event
 * firing come from the abstract parent.
 */
package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.api.AbstractJobCmdPanel;
import com.valsaza.sypbatch.api.LimitedPlainDocument;
import com.valsaza.sypbatch.api.SypbatchException;
import com.valsaza.sypbatch.api.UndoEditListener;
import com.valsaza.sypbatch.common.Util;

import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

public class PlainTextJobCmdPanel
  extends AbstractJobCmdPanel
  implements KeyListener, DocumentListener
{
  private JTextArea comm = new JTextArea(5, 100);
  private JScrollPane jsp;
  private UndoEditListener undo_el;
  
  public PlainTextJobCmdPanel()
  {
    // The document is replaced before any listener is attached, so the document and undo listeners
    // land on this one.
    this.comm.setDocument(new LimitedPlainDocument(1024));
    this.comm.setLineWrap(true);
    this.comm.setWrapStyleWord(true);
    this.comm.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    this.comm.setCaretPosition(0);
    this.comm.addKeyListener(this);
    
    this.comm.addMouseListener(new AbstractJobCmdPanel.PluginMouseAdapter(this));
    
    this.comm.getDocument().addDocumentListener(this);
    
    this.jsp = new JScrollPane(this.comm);
    this.jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(this.jsp);
  }
  
  public String getText()
  {
    return this.comm.getText();
  }
  
  public void initText(String txt)
  {
    // orig_cmd_txt keeps the text as loaded; resetting the caret afterwards shows the start of a
    // long command.
    this.orig_cmd_txt = txt;
    this.comm.setText(txt);
    
    this.comm.setCaretPosition(0);
  }
  
  public void insertText(String txt)
  {
    this.comm.insert(txt, this.comm.getCaretPosition());
    fireTextChangedEvent();
  }
  
  public void validateCommand()
    throws SypbatchException
  {
    // The pattern is optional whitespace followed by at least one non-whitespace character, so "
    // ls" fits it while empty or all-space text does not.
    Util.validateTextField("^\\s*[^\\s]+", 
      this.comm.getText(), "Command may not be empty.");
  }
  
  public String getClientPluginClass()
  {
    return null;
  }
  
  public String getMenuTitle()
  {
    return null;
  }
  
  public boolean supportsPreview()
  {
    return true;
  }
  
  public void setFont(Font f)
  {
    // setFont can run while the parent constructor is still working, before comm is assigned,
    // hence the null check.
    if (this.comm != null) {
      this.comm.setFont(f);
    }
  }
  
  public void addFocusListener(FocusListener listener)
  {
    // Registered on both the panel and the text area, because focus normally sits in the text
    // area.
    super.addFocusListener(listener);
    this.comm.addFocusListener(listener);
  }
  
  public void addUndoableEditListener(UndoEditListener ulistener)
  {
    this.comm.getDocument().addUndoableEditListener(ulistener);
  }
}
