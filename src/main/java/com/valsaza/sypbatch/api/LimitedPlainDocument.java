/*
 * Swing text document that caps its total length by cutting each insertion short, keeping only as
 * much of the inserted text as fits within maxLength.
 */
package com.valsaza.sypbatch.api;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedPlainDocument extends PlainDocument {

   int maxLength;
   
   public LimitedPlainDocument(final int maxLength) {
      super();
      this.maxLength = maxLength;
   }

   public void insertString(final int offs, final String  str, final AttributeSet a) 
                            throws BadLocationException
   {
      int allowed = str.length();
      // Only the head of the new text is kept; e.g. maxLength 5, current length 3, inserting
      // "abcd" gives allowed 2, so "ab" is inserted.
      if( getLength() + allowed > maxLength ) {
         allowed = maxLength - getLength();
      }
      super.insertString(offs, str.substring(0 , allowed), a);
   }
}
