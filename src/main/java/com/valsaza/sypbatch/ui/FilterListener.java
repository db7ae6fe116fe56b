/*
 * Callback contract for objects told that a filter has changed.
 */
package com.valsaza.sypbatch.ui;

public interface FilterListener extends java.util.EventListener {
  void filtered( FilterEvent event );
}
