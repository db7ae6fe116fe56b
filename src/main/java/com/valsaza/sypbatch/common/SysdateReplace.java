/*
 * Substitutes date placeholders in a string with today's date, the day before it, or the latest
 * earlier business day, each in one of 24 layouts. Each placeholder key, such as YYYY-MM-DD or
 * PBD_DDMMYY, is looked up in two static maps filled once at class load. One map gives the
 * SimpleDateFormat pattern and the other gives the regex that finds the placeholder in text.
 * replace walks every key, steps a fresh Calendar back when the key starts with PCD_ or PBD_,
 * formats it and writes the result over every match. An optional HolCal supplies extra days that
 * the PBD_ step back skips.
 */
package com.valsaza.sypbatch.common;

import com.valsaza.sypbatch.api.SypbatchException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Replaces date tokens such as __YYYYMMDD__ in a string with the current date,
 * the previous calendar day (PCD_) or the previous business day (PBD_).
 */
public class SysdateReplace {

	
	/**
	 * Used only by main, to report a failed replacement as a warning.
	 */
	private static Logger logger = Logger.getLogger(SysdateReplace.class.getName());
	
	/**
	 * Keys with no prefix format the current date; they serve as keys in both maps below, and the
	 * text placeholder is the key wrapped in double underscores.
	 */
	public static final String YYYYMMDD = "YYYYMMDD";
	public static final String YYYYMMDD_dash = "YYYY-MM-DD";
	public static final String YYYYMMDD_dot = "YYYY.MM.DD";
	public static final String YYYYMMDD_under = "YYYY_MM_DD";

	/**
	 * YY layouts format the year as its last two digits through the yy pattern.
	 */
	public static final String YYMMDD = "YYMMDD";
	public static final String YYMMDD_dash = "YY-MM-DD";
	public static final String YYMMDD_dot = "YY.MM.DD";
	public static final String YYMMDD_under = "YY_MM_DD";
	
	public static final String MMDDYYYY = "MMDDYYYY";
	public static final String MMDDYYYY_dash = "MM-DD-YYYY";
	public static final String MMDDYYYY_dot = "MM.DD.YYYY";
	public static final String MMDDYYYY_under = "MM_DD_YYYY";

	public static final String MMDDYY = "MMDDYY";
	public static final String MMDDYY_dash = "MM-DD-YY";
	public static final String MMDDYY_dot = "MM.DD.YY";
	public static final String MMDDYY_under = "MM_DD_YY";

	public static final String DDMMYYYY = "DDMMYYYY";
	public static final String DDMMYYYY_dash = "DD-MM-YYYY";
	public static final String DDMMYYYY_dot = "DD.MM.YYYY";
	public static final String DDMMYYYY_under = "DD_MM_YYYY";

	public static final String DDMMYY = "DDMMYY";
	public static final String DDMMYY_dash = "DD-MM-YY";
	public static final String DDMMYY_dot = "DD.MM.YY";
	public static final String DDMMYY_under = "DD_MM_YY";

	/**
	 * The PCD_ prefix is the only thing replace checks to move these keys back exactly one
	 * calendar day; the layout part after the prefix matches the unprefixed constants.
	 */
	public static final String PCD_YYYYMMDD = "PCD_YYYYMMDD";
	public static final String PCD_YYYYMMDD_dash = "PCD_YYYY-MM-DD";
	public static final String PCD_YYYYMMDD_dot = "PCD_YYYY.MM.DD";
	public static final String PCD_YYYYMMDD_under = "PCD_YYYY_MM_DD";

	public static final String PCD_YYMMDD = "PCD_YYMMDD";
	public static final String PCD_YYMMDD_dash = "PCD_YY-MM-DD";
	public static final String PCD_YYMMDD_dot = "PCD_YY.MM.DD";
	public static final String PCD_YYMMDD_under = "PCD_YY_MM_DD";
	
	public static final String PCD_MMDDYYYY = "PCD_MMDDYYYY";
	public static final String PCD_MMDDYYYY_dash = "PCD_MM-DD-YYYY";
	public static final String PCD_MMDDYYYY_dot = "PCD_MM.DD.YYYY";
	public static final String PCD_MMDDYYYY_under = "PCD_MM_DD_YYYY";

	public static final String PCD_MMDDYY = "PCD_MMDDYY";
	public static final String PCD_MMDDYY_dash = "PCD_MM-DD-YY";
	public static final String PCD_MMDDYY_dot = "PCD_MM.DD.YY";
	public static final String PCD_MMDDYY_under = "PCD_MM_DD_YY";

	public static final String PCD_DDMMYYYY = "PCD_DDMMYYYY";
	public static final String PCD_DDMMYYYY_dash = "PCD_DD-MM-YYYY";
	public static final String PCD_DDMMYYYY_dot = "PCD_DD.MM.YYYY";
	public static final String PCD_DDMMYYYY_under = "PCD_DD_MM_YYYY";

	public static final String PCD_DDMMYY = "PCD_DDMMYY";
	public static final String PCD_DDMMYY_dash = "PCD_DD-MM-YY";
	public static final String PCD_DDMMYY_dot = "PCD_DD.MM.YY";
	public static final String PCD_DDMMYY_under = "PCD_DD_MM_YY";

	/**
	 * The PBD_ prefix makes replace step back one day and then keep stepping past weekends and
	 * HolCal days.
	 */
	public static final String PBD_YYYYMMDD = "PBD_YYYYMMDD";
	public static final String PBD_YYYYMMDD_dash = "PBD_YYYY-MM-DD";
	public static final String PBD_YYYYMMDD_dot = "PBD_YYYY.MM.DD";
	public static final String PBD_YYYYMMDD_under = "PBD_YYYY_MM_DD";

	public static final String PBD_YYMMDD = "PBD_YYMMDD";
	public static final String PBD_YYMMDD_dash = "PBD_YY-MM-DD";
	public static final String PBD_YYMMDD_dot = "PBD_YY.MM.DD";
	public static final String PBD_YYMMDD_under = "PBD_YY_MM_DD";
	
	public static final String PBD_MMDDYYYY = "PBD_MMDDYYYY";
	public static final String PBD_MMDDYYYY_dash = "PBD_MM-DD-YYYY";
	public static final String PBD_MMDDYYYY_dot = "PBD_MM.DD.YYYY";
	public static final String PBD_MMDDYYYY_under = "PBD_MM_DD_YYYY";

	public static final String PBD_MMDDYY = "PBD_MMDDYY";
	public static final String PBD_MMDDYY_dash = "PBD_MM-DD-YY";
	public static final String PBD_MMDDYY_dot = "PBD_MM.DD.YY";
	public static final String PBD_MMDDYY_under = "PBD_MM_DD_YY";

	public static final String PBD_DDMMYYYY = "PBD_DDMMYYYY";
	public static final String PBD_DDMMYYYY_dash = "PBD_DD-MM-YYYY";
	public static final String PBD_DDMMYYYY_dot = "PBD_DD.MM.YYYY";
	public static final String PBD_DDMMYYYY_under = "PBD_DD_MM_YYYY";

	public static final String PBD_DDMMYY = "PBD_DDMMYY";
	public static final String PBD_DDMMYY_dash = "PBD_DD-MM-YY";
	public static final String PBD_DDMMYY_dot = "PBD_DD.MM.YY";
	public static final String PBD_DDMMYY_under = "PBD_DD_MM_YY";

	
	
	/**
	 * Maps each key to its SimpleDateFormat pattern, and its key set is what replace iterates, so
	 * a key is only processed if it is added here; prefixed keys reuse the same patterns as their
	 * unprefixed layouts, because the prefix only chooses the day.
	 */
	private static final HashMap formatPatterns = new HashMap();
	static{
		formatPatterns.put(YYYYMMDD, "yyyyMMdd");
		formatPatterns.put(YYYYMMDD_dash, "yyyy-MM-dd");
		formatPatterns.put(YYYYMMDD_dot, "yyyy.MM.dd");
		formatPatterns.put(YYYYMMDD_under, "yyyy_MM_dd");

		formatPatterns.put(YYMMDD, "yyMMdd");
		formatPatterns.put(YYMMDD_dash, "yy-MM-dd");
		formatPatterns.put(YYMMDD_dot, "yy.MM.dd");
		formatPatterns.put(YYMMDD_under, "yy_MM_dd");
		
		formatPatterns.put(MMDDYYYY, "MMddyyyy");
		formatPatterns.put(MMDDYYYY_dash, "MM-dd-yyyy");
		formatPatterns.put(MMDDYYYY_dot, "MM.dd.yyyy");
		formatPatterns.put(MMDDYYYY_under, "MM_dd_yyyy");
		
		formatPatterns.put(MMDDYY, "MMddyy");
		formatPatterns.put(MMDDYY_dash, "MM-dd-yy");
		formatPatterns.put(MMDDYY_dot, "MM.dd.yy");
		formatPatterns.put(MMDDYY_under, "MM_dd_yy");
		
		formatPatterns.put(DDMMYYYY, "ddMMyyyy");
		formatPatterns.put(DDMMYYYY_dash, "dd-MM-yyyy");
		formatPatterns.put(DDMMYYYY_dot, "dd.MM.yyyy");
		formatPatterns.put(DDMMYYYY_under, "dd_MM_yyyy");
		
		formatPatterns.put(DDMMYY, "ddMMyy");
		formatPatterns.put(DDMMYY_dash, "dd-MM-yy");
		formatPatterns.put(DDMMYY_dot, "dd.MM.yy");
		formatPatterns.put(DDMMYY_under, "dd_MM_yy");
		
		// Same patterns as the unprefixed block; only the shifted date differs.
		formatPatterns.put(PCD_YYYYMMDD, "yyyyMMdd");
		formatPatterns.put(PCD_YYYYMMDD_dash, "yyyy-MM-dd");
		formatPatterns.put(PCD_YYYYMMDD_dot, "yyyy.MM.dd");
		formatPatterns.put(PCD_YYYYMMDD_under, "yyyy_MM_dd");

		formatPatterns.put(PCD_YYMMDD, "yyMMdd");
		formatPatterns.put(PCD_YYMMDD_dash, "yy-MM-dd");
		formatPatterns.put(PCD_YYMMDD_dot, "yy.MM.dd");
		formatPatterns.put(PCD_YYMMDD_under, "yy_MM_dd");
		
		formatPatterns.put(PCD_MMDDYYYY, "MMddyyyy");
		formatPatterns.put(PCD_MMDDYYYY_dash, "MM-dd-yyyy");
		formatPatterns.put(PCD_MMDDYYYY_dot, "MM.dd.yyyy");
		formatPatterns.put(PCD_MMDDYYYY_under, "MM_dd_yyyy");
		
		formatPatterns.put(PCD_MMDDYY, "MMddyy");
		formatPatterns.put(PCD_MMDDYY_dash, "MM-dd-yy");
		formatPatterns.put(PCD_MMDDYY_dot, "MM.dd.yy");
		formatPatterns.put(PCD_MMDDYY_under, "MM_dd_yy");
		
		formatPatterns.put(PCD_DDMMYYYY, "ddMMyyyy");
		formatPatterns.put(PCD_DDMMYYYY_dash, "dd-MM-yyyy");
		formatPatterns.put(PCD_DDMMYYYY_dot, "dd.MM.yyyy");
		formatPatterns.put(PCD_DDMMYYYY_under, "dd_MM_yyyy");
		
		formatPatterns.put(PCD_DDMMYY, "ddMMyy");
		formatPatterns.put(PCD_DDMMYY_dash, "dd-MM-yy");
		formatPatterns.put(PCD_DDMMYY_dot, "dd.MM.yy");
		formatPatterns.put(PCD_DDMMYY_under, "dd_MM_yy");
		
		
		formatPatterns.put(PBD_YYYYMMDD, "yyyyMMdd");
		formatPatterns.put(PBD_YYYYMMDD_dash, "yyyy-MM-dd");
		formatPatterns.put(PBD_YYYYMMDD_dot, "yyyy.MM.dd");
		formatPatterns.put(PBD_YYYYMMDD_under, "yyyy_MM_dd");

		formatPatterns.put(PBD_YYMMDD, "yyMMdd");
		formatPatterns.put(PBD_YYMMDD_dash, "yy-MM-dd");
		formatPatterns.put(PBD_YYMMDD_dot, "yy.MM.dd");
		formatPatterns.put(PBD_YYMMDD_under, "yy_MM_dd");
		
		formatPatterns.put(PBD_MMDDYYYY, "MMddyyyy");
		formatPatterns.put(PBD_MMDDYYYY_dash, "MM-dd-yyyy");
		formatPatterns.put(PBD_MMDDYYYY_dot, "MM.dd.yyyy");
		formatPatterns.put(PBD_MMDDYYYY_under, "MM_dd_yyyy");
		
		formatPatterns.put(PBD_MMDDYY, "MMddyy");
		formatPatterns.put(PBD_MMDDYY_dash, "MM-dd-yy");
		formatPatterns.put(PBD_MMDDYY_dot, "MM.dd.yy");
		formatPatterns.put(PBD_MMDDYY_under, "MM_dd_yy");
		
		formatPatterns.put(PBD_DDMMYYYY, "ddMMyyyy");
		formatPatterns.put(PBD_DDMMYYYY_dash, "dd-MM-yyyy");
		formatPatterns.put(PBD_DDMMYYYY_dot, "dd.MM.yyyy");
		formatPatterns.put(PBD_DDMMYYYY_under, "dd_MM_yyyy");
		
		formatPatterns.put(PBD_DDMMYY, "ddMMyy");
		formatPatterns.put(PBD_DDMMYY_dash, "dd-MM-yy");
		formatPatterns.put(PBD_DDMMYY_dot, "dd.MM.yy");
		formatPatterns.put(PBD_DDMMYY_under, "dd_MM_yy");
		
		
	}
	
	/**
	 * Maps each key to the regex that replaceAll searches for; dashes and dots are escaped because
	 * an unescaped dot would match any character, so __YYYY.MM.DD__ would also match
	 * __YYYY-MM-DD__, while underscores need no escape.
	 */
	private static final HashMap replacementTokens = new HashMap();
	static{
		replacementTokens.put(YYYYMMDD, "__YYYYMMDD__");
		// Matches the literal text __YYYY-MM-DD__ in the input.
		replacementTokens.put(YYYYMMDD_dash, "__YYYY\\-MM\\-DD__");
		replacementTokens.put(YYYYMMDD_dot, "__YYYY\\.MM\\.DD__");
		replacementTokens.put(YYYYMMDD_under, "__YYYY_MM_DD__");

		replacementTokens.put(YYMMDD, "__YYMMDD__");
		replacementTokens.put(YYMMDD_dash, "__YY\\-MM\\-DD__");
		replacementTokens.put(YYMMDD_dot, "__YY\\.MM\\.DD__");
		replacementTokens.put(YYMMDD_under, "__YY_MM_DD__");
		
		replacementTokens.put(MMDDYYYY, "__MMDDYYYY__");
		replacementTokens.put(MMDDYYYY_dash, "__MM\\-DD\\-YYYY__");
		replacementTokens.put(MMDDYYYY_dot, "__MM\\.DD\\.YYYY__");
		replacementTokens.put(MMDDYYYY_under, "__MM_DD_YYYY__");
		
		replacementTokens.put(MMDDYY, "__MMDDYY__");
		replacementTokens.put(MMDDYY_dash, "__MM\\-DD\\-YY__");
		replacementTokens.put(MMDDYY_dot, "__MM\\.DD\\.YY__");
		replacementTokens.put(MMDDYY_under, "__MM_DD_YY__");
		
		replacementTokens.put(DDMMYYYY, "__DDMMYYYY__");
		replacementTokens.put(DDMMYYYY_dash, "__DD\\-MM\\-YYYY__");
		replacementTokens.put(DDMMYYYY_dot, "__DD\\.MM\\.YYYY__");
		replacementTokens.put(DDMMYYYY_under, "__DD_MM_YYYY__");
		
		replacementTokens.put(DDMMYY, "__DDMMYY__");
		replacementTokens.put(DDMMYY_dash, "__DD\\-MM\\-YY__");
		replacementTokens.put(DDMMYY_dot, "__DD\\.MM\\.YY__");
		replacementTokens.put(DDMMYY_under, "__DD_MM_YY__");
		
		// The PCD_ prefix sits inside the double underscores, so __PCD_YYYYMMDD__ has only one
		// underscore before the Y and is not matched by the __YYYYMMDD__ regex.
		replacementTokens.put(PCD_YYYYMMDD, "__PCD_YYYYMMDD__");
		replacementTokens.put(PCD_YYYYMMDD_dash, "__PCD_YYYY\\-MM\\-DD__");
		replacementTokens.put(PCD_YYYYMMDD_dot, "__PCD_YYYY\\.MM\\.DD__");
		replacementTokens.put(PCD_YYYYMMDD_under, "__PCD_YYYY_MM_DD__");

		replacementTokens.put(PCD_YYMMDD, "__PCD_YYMMDD__");
		replacementTokens.put(PCD_YYMMDD_dash, "__PCD_YY\\-MM\\-DD__");
		replacementTokens.put(PCD_YYMMDD_dot, "__PCD_YY\\.MM\\.DD__");
		replacementTokens.put(PCD_YYMMDD_under, "__PCD_YY_MM_DD__");
		
		replacementTokens.put(PCD_MMDDYYYY, "__PCD_MMDDYYYY__");
		replacementTokens.put(PCD_MMDDYYYY_dash, "__PCD_MM\\-DD\\-YYYY__");
		replacementTokens.put(PCD_MMDDYYYY_dot, "__PCD_MM\\.DD\\.YYYY__");
		replacementTokens.put(PCD_MMDDYYYY_under, "__PCD_MM_DD_YYYY__");
		
		replacementTokens.put(PCD_MMDDYY, "__PCD_MMDDYY__");
		replacementTokens.put(PCD_MMDDYY_dash, "__PCD_MM\\-DD\\-YY__");
		replacementTokens.put(PCD_MMDDYY_dot, "__PCD_MM\\.DD\\.YY__");
		replacementTokens.put(PCD_MMDDYY_under, "__PCD_MM_DD_YY__");
		
		replacementTokens.put(PCD_DDMMYYYY, "__PCD_DDMMYYYY__");
		replacementTokens.put(PCD_DDMMYYYY_dash, "__PCD_DD\\-MM\\-YYYY__");
		replacementTokens.put(PCD_DDMMYYYY_dot, "__PCD_DD\\.MM\\.YYYY__");
		replacementTokens.put(PCD_DDMMYYYY_under, "__PCD_DD_MM_YYYY__");
		
		replacementTokens.put(PCD_DDMMYY, "__PCD_DDMMYY__");
		replacementTokens.put(PCD_DDMMYY_dash, "__PCD_DD\\-MM\\-YY__");
		replacementTokens.put(PCD_DDMMYY_dot, "__PCD_DD\\.MM\\.YY__");
		replacementTokens.put(PCD_DDMMYY_under, "__PCD_DD_MM_YY__");
		
		
		
		replacementTokens.put(PBD_YYYYMMDD, "__PBD_YYYYMMDD__");
		replacementTokens.put(PBD_YYYYMMDD_dash, "__PBD_YYYY\\-MM\\-DD__");
		replacementTokens.put(PBD_YYYYMMDD_dot, "__PBD_YYYY\\.MM\\.DD__");
		replacementTokens.put(PBD_YYYYMMDD_under, "__PBD_YYYY_MM_DD__");

		replacementTokens.put(PBD_YYMMDD, "__PBD_YYMMDD__");
		replacementTokens.put(PBD_YYMMDD_dash, "__PBD_YY\\-MM\\-DD__");
		replacementTokens.put(PBD_YYMMDD_dot, "__PBD_YY\\.MM\\.DD__");
		replacementTokens.put(PBD_YYMMDD_under, "__PBD_YY_MM_DD__");
		
		replacementTokens.put(PBD_MMDDYYYY, "__PBD_MMDDYYYY__");
		replacementTokens.put(PBD_MMDDYYYY_dash, "__PBD_MM\\-DD\\-YYYY__");
		replacementTokens.put(PBD_MMDDYYYY_dot, "__PBD_MM\\.DD\\.YYYY__");
		replacementTokens.put(PBD_MMDDYYYY_under, "__PBD_MM_DD_YYYY__");
		
		replacementTokens.put(PBD_MMDDYY, "__PBD_MMDDYY__");
		replacementTokens.put(PBD_MMDDYY_dash, "__PBD_MM\\-DD\\-YY__");
		replacementTokens.put(PBD_MMDDYY_dot, "__PBD_MM\\.DD\\.YY__");
		replacementTokens.put(PBD_MMDDYY_under, "__PBD_MM_DD_YY__");
		
		replacementTokens.put(PBD_DDMMYYYY, "__PBD_DDMMYYYY__");
		replacementTokens.put(PBD_DDMMYYYY_dash, "__PBD_DD\\-MM\\-YYYY__");
		replacementTokens.put(PBD_DDMMYYYY_dot, "__PBD_DD\\.MM\\.YYYY__");
		replacementTokens.put(PBD_DDMMYYYY_under, "__PBD_DD_MM_YYYY__");
		
		replacementTokens.put(PBD_DDMMYY, "__PBD_DDMMYY__");
		replacementTokens.put(PBD_DDMMYY_dash, "__PBD_DD\\-MM\\-YY__");
		replacementTokens.put(PBD_DDMMYY_dot, "__PBD_DD\\.MM\\.YY__");
		replacementTokens.put(PBD_DDMMYY_under, "__PBD_DD_MM_YY__");
		
		
	}
	
	
	
	/**
	 * test
	 */
	public static final void main (String args[]){
		
		// Reads the text from the first argument before the try block, so running with no argument
		// throws out of main uncaught instead of being logged.
		String testString = args[0];
		try{
			
			System.out.println(testString);
	
			// Passes no holiday calendar, so PBD_ placeholders here skip only Saturdays and
			// Sundays.
			String result = SysdateReplace.replace(testString, null);
	
			System.out.println(result);
		}catch (Exception e){
			// Any SypbatchException or runtime failure from replace is logged rather than printed
			// to standard output.
			logger.warning(e.getMessage());
		}
	}

	
	/**
	 * Private constructor stops instantiation; all behaviour is reached through the static
	 * methods.
	 */
	private SysdateReplace() {}
	
	
	/**
	 * Replaces every known date token in the input with the formatted date.
	 */
	public static String replace(String inString, HolCal cal) throws SypbatchException{
		
		// Strings are immutable, so each replaceAll result is reassigned here and carried into the
		// next key's pass; input without placeholders is returned unchanged.
		String outString = inString;
		
		String key = null, pattern = null;
		String token = null;
		// HashMap iteration order is unspecified, but order does not change the result: each
		// replacement inserts only digits and separators, never the letters a placeholder needs,
		// so one key's output cannot create or break another key's match.
		Iterator it = formatPatterns.keySet().iterator();
		String formattedString = null;
		Calendar day = null;
		Date date = null;
		SimpleDateFormat sdf = null;		
		while (it.hasNext()){
			key = (String)it.next();
			token = (String)replacementTokens.get(key);
			pattern = (String)formatPatterns.get(key);
			// Stops the whole replacement with a SypbatchException when a key has no usable
			// pattern; replacements already made in outString are discarded.
			if (pattern == null || pattern.equals("")){
				throw new SypbatchException("Unrecognized date format key '"+key+"'");
			}
			// A fresh Calendar for each key, set to the current moment in the default time zone,
			// keeps one key's backward shift from carrying into the next key.
			day = Calendar.getInstance();
			// For example, when run on a Monday a PCD_ key formats Sunday, with no check for
			// weekends or holidays.
			if( key.startsWith("PCD_") ){
				// previous calendar day
				day.add(Calendar.DAY_OF_MONTH , -1);
			}
			// For example, run on a Monday: one day back gives Sunday, the loop steps to Saturday
			// and then Friday and stops there; if Friday is in cal.days it goes on to Thursday.
			if( key.startsWith("PBD_") ){
				// previous business day
				day.add(Calendar.DAY_OF_MONTH , -1);
				// Any day that is a Saturday, a Sunday or a HolCal day is skipped, so the loop
				// ends on the first earlier day that is none of them.
				while ((day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
						(day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ||
						( cal != null && cal.days.contains(new SimpleDate(day)))) {
					day.add(Calendar.DAY_OF_MONTH, -1);
				}
			}
			
			date = day.getTime();
			
			//SimpleDateFormat is not thread safe so make a new one,
			//  there will not be many of them and keep them local
			//  for garbage collection
			sdf = new SimpleDateFormat(pattern);
			
			// The formatted value holds only digits and the layout's separator, e.g. a YYYY-MM-DD
			// key gives four digits, a dash, two digits, a dash, two digits.
			formattedString = sdf.format(date);
			// Keys with no regex in replacementTokens are formatted but leave the text untouched.
			if (token != null){
				// Replaces every occurrence of the placeholder; the formatted date has no dollar
				// sign or backslash, so replaceAll inserts it literally, and a null inString fails
				// here with a NullPointerException.
				outString = outString.replaceAll(token, formattedString);
			}
			
		}
		
		// Returns the text after all keys have been processed, with every known placeholder
		// replaced by its date.
		return outString;
	}
	
	
	
}
