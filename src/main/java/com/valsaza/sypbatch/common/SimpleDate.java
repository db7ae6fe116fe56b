/*
 * Holds a date as year, month 1-12 and day of month. It provides value equality with a matching
 * hash code, conversion to a Calendar at midnight, and two string forms. It can be built from
 * today's date, from explicit fields, from a Calendar or from another SimpleDate.
 */
package com.valsaza.sypbatch.common;

import java.io.Serializable;
import java.util.Calendar;

public class SimpleDate implements Serializable {

	private static final long serialVersionUID = 1111L;
	
	private int year;
    private int month;
    private int dom;

    public SimpleDate() {
    
		Calendar cal = Calendar.getInstance();
        this.year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to store January as 1.
        this.month = (cal.get(Calendar.MONTH) + 1);
        this.dom = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Values are stored unchecked, so a month of 13 is kept as given.
     */
    public SimpleDate(int year, int month, int dom) {
        
        this.year = year;
        this.month = month;
        this.dom = dom;
    }

    public SimpleDate(Calendar cal) {

        this.year = cal.get(Calendar.YEAR);
        this.month = (cal.get(Calendar.MONTH) + 1);
        this.dom = cal.get(Calendar.DAY_OF_MONTH);
    }

    public SimpleDate(SimpleDate date) {

        this.year = date.year;
        this.month = date.month;
        this.dom = date.dom;
    }

    public int getYear() { return this.year; }

    public int getMonth() { return this.month; }

    public int getDOM() { return this.dom; }

    public void setYear(int year) { this.year = year; }

    public void setMonth(int month) { this.month = month; }

    public void setDOM(int dom) { this.dom = dom; }

    public boolean equals(Object obj) {

        boolean rval = false;
        // A non-SimpleDate argument throws ClassCastException, and a null argument throws
        // NullPointerException at the field access.
        SimpleDate candidate = (SimpleDate) obj;

        if (this.year == candidate.year &&
            this.month == candidate.month &&
            this.dom == candidate.dom) {

            rval = true;
        }

        return rval;
    }

    /**
     * Equal dates give equal hash codes.
     */
    public int hashCode() {

        // With months below 13 and days below 32 the multipliers keep valid dates distinct; for
        // example, 2024-03-15 gives (2024*13+3)*32+15 = 842095.
        return (year * 13 + month) * 32 + dom;
    }

    public Calendar toCal() {

        // The time fields are zeroed so the result is midnight, and then the date fields are set,
        // with the month turned back to 0-based.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal.set(Calendar.YEAR, this.year);
        cal.set(Calendar.MONTH, this.month - 1);
        cal.set(Calendar.DATE, this.dom);
        
        return cal;
    }

    public String toString() {

        // Fields are not padded, so March 5, 2024 prints as "2024-3-5".
        return new String(new Integer(this.year).toString() + "-"  +
                          new Integer(this.month).toString() + "-" +
                          new Integer(this.dom).toString());
    }

    /**
     * Month and day are padded to two digits, so 2024, 3, 5 gives "20240305"; the year is not
     * padded.
     */
    public String toYYYYMMDD() {

        String m;
        if ((m = new Integer(this.month).toString()).length() < 2) {

            m = '0' + m;
        }

        String d;
        if ((d = new Integer(this.dom).toString()).length() < 2) {

            d = '0' + d;
        }

        return new String(new Integer(this.year).toString() + m + d);
    }
}
