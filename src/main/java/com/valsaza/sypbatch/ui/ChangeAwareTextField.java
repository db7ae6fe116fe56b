package com.valsaza.sypbatch.ui;

import com.valsaza.sypbatch.api.TextChangedEvent;
import com.valsaza.sypbatch.api.TextChangedListener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Text field that remembers its original text and, after each key, tells its listeners whether
 * the text now differs from it.
 */
public class ChangeAwareTextField extends JTextField {

  private String orig_txt = "";

  public ChangeAwareTextField( int columns ) {
    super( columns );
    // Released keys, because the text holds the edit only after the key is processed.
    this.addKeyListener( new KeyAdapter() {
      public void keyReleased( KeyEvent e ) {
        fireTextChangedEvent();
      }
    });
  }

  /**
   * Sets the text and keeps it as the unchanged original.
   */
  public void initText( String txt ) {
    this.orig_txt = txt == null ? "" : txt;
    this.setText( this.orig_txt );
    this.setCaretPosition( 0 );
  }

  public void addTextChangedListener( TextChangedListener listener ) {
    this.listenerList.add( TextChangedListener.class, listener );
  }

  protected void fireTextChangedEvent() {
    TextChangedEvent ev = new TextChangedEvent( this, !this.getText().equals( this.orig_txt ));
    TextChangedListener[] listeners = this.listenerList.getListeners( TextChangedListener.class );
    for( int i = 0; i < listeners.length; i++ ) {
      listeners[i].textChanged( ev );
    }
  }
}
