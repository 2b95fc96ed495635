/*
 * Turns times into text. Epoch milliseconds go to a fixed date pattern. Slash-formatted timestamps
 * are parsed to epoch seconds and passed to parseDate, which builds a Chinese relative-age phrase.
 */
package com.calverix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	public static String longTurnDate(long milliseconds) {
		// A new formatter is built on each call and uses the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(milliseconds);
		return sdf.format(date);
	}

	
	/**
	 * Returns an empty string after printing the stack trace when the input does not match the
	 * pattern.
	 */
	public static String DateturnLong(String time) {
		String strTime = "";
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date parsed;
		try {
			parsed = sdf.parse(time);
			// Converted to seconds because parseDate multiplies its argument back by 1000.
			long date = parsed.getTime()/1000;
			strTime = parseDate(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return strTime;
	}
	
	public static String parseDate(long date) {
		StringBuffer sb = new StringBuffer();
		// Example: a time 90 minutes ago gives a delta of 5,400,000, so month and day are 0 and
		// hour is 1, producing 1小时前.
		long delta = System.currentTimeMillis() - date*1000;
		long mill = (long) Math.ceil(delta / 1000);//秒前
		long minute = (long) Math.floor(delta / 60 / 1000.0f);//分钟前
		long hour = (long) Math.floor(delta / 60 / 60 / 1000.0f);//小时前
		long day = (long) Math.floor(delta / 24 / 60 / 60 / 1000.0f);//天前
		// Months are counted as 30 days.
		long mouth = (long) Math.floor(delta / 24 / 60 / 60/30 / 1000.0f);//月前
		if (mouth > 0) {
			sb.append(mouth+"月");
		} else if (day > 0) {
			sb.append(day+"天");
		} else if (hour > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}
}
