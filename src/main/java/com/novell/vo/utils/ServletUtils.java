package com.novell.vo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
* servlet utility methods.
*/
public class ServletUtils {
	
	
	/*****************************
	* Constants
	*****************************
	*/
	
	/**
	* the default timezone for formatting HTTP dates.
	*/
	private static final String TIME_ZONE_DEFAULT = "GMT";
	
	/**
	* the HTTP date and time formatting patterns.
	*/
	private static final String[] ms_saTimePatterns = { "EEE, dd MMM yyyy HH:mm:ss z", "EEEEEEEEE, dd-MMM-yy HH:mm:ss z", "EEE MMM d HH:mm:ss yyyyy" };
	
	
	/**
	* Compute the GMT time indicated by the HTTP date string if one can be converted.
	*
	* @param	sDate	The string representation of GMT time passed in the HTTP header.
	* @param	locale	Java Locale to tie to computation.
	* @return			Java Date representing the passed in string.
	*/
	public static Date parseHttpDate( String sDate, Locale locale ) {
		Date date = null;
		// Patterns are tried in order and the first that parses wins. Returns null when none
		// parse.
		SimpleDateFormat format = new SimpleDateFormat("", locale);
		for( int i = 0; i < ms_saTimePatterns.length; i++ ) {
			try {
				format.applyPattern(ms_saTimePatterns[i]);
				// A 'z' in the pattern takes the zone from the text itself.
				date = format.parse(sDate);
				break;
			} catch( Exception ex ) {
			}
		}
		return date;
	}
	
	/**
	* Computes the GMT time string represented by the passed in date.
	*
	* @param	date		Java Date representing the desired HTTP date and time.
	* @param	locale	Java Locale to tie to computation.
	* @param	timeZone	Java String timezone to tie to computation.
	* @return			String representing the passed in Java Date.
	*/
	public static String formatHttpDate(Date date, Locale locale, String timeZone) {
		Object sHttpDate = null;
		if( null == locale ) {
			locale = Locale.getDefault();
		}
		if( null == timeZone ) {
			timeZone = TIME_ZONE_DEFAULT;
		}
		// Always formats with the first pattern. A null locale means the default locale, and a
		// null zone means GMT. TimeZone.getTimeZone also falls back to GMT for an unknown ID.
		SimpleDateFormat format = new SimpleDateFormat(ms_saTimePatterns[0], locale);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		sHttpDate = format.format(date);
		return ( (String) sHttpDate );
	}
}
