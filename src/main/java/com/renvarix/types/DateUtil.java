/*
 * Converts dates to and from MM/dd/yyyy text, building a fresh SimpleDateFormat on each call
 * rather than sharing one.
 */
package com.renvarix.types;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text in one fixed pattern, e.g. "03/15/2024".
 */
public class DateUtil {

	public static final String PATTERN = "MM/dd/yyyy";

	public static String getStringFromDate(Date date) {
		return date == null ? null : new SimpleDateFormat(PATTERN).format(date);
	}

	public static Date getDateFromString(String text) {
		// A null or unparsable text ends as a RuntimeException naming the text and the pattern.
		try {
			return new SimpleDateFormat(PATTERN).parse(text.trim());
		} catch (Exception e) {
			throw new RuntimeException("Invalid date: " + text + " (expected " + PATTERN + ")");
		}
	}
}
