package com.valsaza.sypbatch.ui;

/**
 * The event carries only its source, the filter control that changed.
 */
@SuppressWarnings("serial")
public class FilterEvent extends java.util.EventObject {

  /**
   * Creates filter event from specified filter object
   */
  public FilterEvent( Object filter ){
    super( filter );
  }

}
