/*
 * Endless loop that checks the clock every ten seconds and calls SypbatchUI.scheduleRefresh near
 * midnight. Any exception is printed and the loop restarts.
 */
package com.valsaza.sypbatch.ui;

import java.util.Calendar;
import java.util.logging.Logger;

public class MidnightWatcher implements Runnable {

 private static Logger logger = Logger.getLogger(MidnightWatcher.class.getName());

 private Calendar calendar;

 public MidnightWatcher() {

 }
 public void run() {
  // Keep watching even after an exception
  while( true ) {
   try{

    while( true ) {
     calendar = Calendar.getInstance();
     int hour = calendar.get(Calendar.HOUR_OF_DAY);
     int minutes = calendar.get(Calendar.MINUTE);
     int seconds = calendar.get(Calendar.SECOND);
     // Seconds 55-59 and 0-5 form an 11-second window, longer than the 10-second sleep, so a check
     // normally lands in it and may land twice.
     if( (hour == 23 && minutes == 59 && seconds >= 55) ||
         (hour == 0  && minutes == 0  && seconds <= 5) ) {
      logger.info( "Near midnight. Forcing re-evaluation of ran today column." );
      SypbatchUI.scheduleRefresh();
     }
     Thread.sleep(10000);
    }
   }catch( Exception e ) {
    e.printStackTrace();
   }
  }
 }

}
