/*
 * Event carrying its source and a flag telling listeners whether the text changed.
 */
package com.valsaza.sypbatch.api;

import java.util.EventObject;

@SuppressWarnings("serial")
public class TextChangedEvent extends EventObject  {

   public boolean changed;
   
   public TextChangedEvent(final Object source, final boolean changed) {
      super(source);
      this.changed = changed;
   }
}
