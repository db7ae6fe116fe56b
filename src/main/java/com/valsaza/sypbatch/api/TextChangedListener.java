/*
 * Listener interface called with a TextChangedEvent when text changes.
 */
package com.valsaza.sypbatch.api;

import java.util.EventListener;

public interface TextChangedListener extends EventListener {

   public void textChanged(final TextChangedEvent ev);
}
