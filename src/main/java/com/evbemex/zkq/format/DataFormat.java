/*
 * Formats numbers with DecimalFormat patterns and rewrites server date strings into a requested
 * pattern.
 */
package com.evbemex.zkq.format;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据格式化
 * */
public class DataFormat {

	/**
	 * Tried in order, most specific first: parse accepts a matching prefix, so the date-only
	 * pattern would otherwise swallow full timestamps and drop the time.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public static String formatDouble(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/**
	 * 服务器日期按pattern格式化,无法解析时原样返回
	 * */
	public static String formatDate(String date, String pattern) {
		if (date == null) {
			return "";
		}
		for (String p : DATE_PATTERNS) {
			try {
				Date d = new SimpleDateFormat(p).parse(date);
				return new SimpleDateFormat(pattern).format(d);
			} catch (ParseException e) {
			}
		}
		// Reached when no pattern parses; null input returns empty text instead.
		return date;
	}
}
