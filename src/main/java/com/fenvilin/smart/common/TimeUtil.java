/*
 * Converts "yyyy-MM-dd HH:mm:ss" text to epoch milliseconds, and reads the current time as text or
 * as milliseconds.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the local time zone. Null or unparsable text gives 0.
	 */
	public static long dateToMs(String date) {
		if (date == null) {
			return 0;
		}
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// parse ignores any text after the seconds.
			return new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static long getCurrentTimeMS() {
		return System.currentTimeMillis();
	}
}
