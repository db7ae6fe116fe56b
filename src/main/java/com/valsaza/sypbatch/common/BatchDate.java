package com.valsaza.sypbatch.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * All times are in ms.
 */
public class BatchDate implements Serializable {

   private static final long serialVersionUID = 1111L;
   public String name;
   public Date date;
   public String memo;
   public Timestamp updated;

   /**
    * Constructor - create the date object with the name, date and memo provided.
    * The updated value is set to the current timestamp.
    * 
    * @param name String containing the name of the date object
    * @param date Date containing the date value (arg 2) of the date object
    * @param memo String containing text that partially describes the date 
    * object of the date object
    */
   public BatchDate(final String name, final Date date, final String memo) {
      this(name, date, memo, new Timestamp(System.currentTimeMillis()));
   }

   public BatchDate(final String name, final Date date, final String memo, final Timestamp updated) {
      this.name = name;
      this.date = date;
      this.memo = memo;
      this.updated = updated;
   }

   /**
    * Constructor - create the date object with the name provided.
    * The date is set to the default date (0), the memo to blank and the updated value 
    * is set to the current timestamp.
    * 
    * @param name String containing the name of the date object
    */
   public BatchDate(final String name) {
      this(name, new Timestamp(0), "", new Timestamp(System.currentTimeMillis()));

   }

   /**
    * C-tor - sets date values (object fields) IAW the object passed
    */
   public BatchDate(final BatchDate rhs) {
      this.name = new String(rhs.name);
      this.date = (Date) rhs.date.clone();
      this.memo = new String(rhs.memo);
      this.updated = (Timestamp) rhs.updated.clone();
   }

   /**
    * Update - sets date values (object fields) IAW the object passed
    */
   public void update(BatchDate rhs) {
      this.name = new String(rhs.name);
      this.date = (Date) rhs.date.clone();
      this.memo = new String(rhs.memo);
      this.updated = (Timestamp) rhs.updated.clone();
   }
   
   /**
    * Roll the date forward by one day.
    */
   public void roll() {
      final Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.add(Calendar.DAY_OF_MONTH, 1);
      date.setTime(cal.getTimeInMillis());
   }
}
