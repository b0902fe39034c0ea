/*
 * Converts between Date and text in Vietnamese day-first or US month-first layouts, and renders
 * how long ago a date was as a localized phrase. Each call makes a fresh SimpleDateFormat in the
 * default locale and time zone, and parse failures are printed and turned into a null result.
 */
package com.vn.bridara.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vn.bridara.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUltils {
	public static String DATE_FORMAT_VN = "dd/MM/yyyy";
	public static String DATE_FORMAT_US = "MM/dd/yyyy";
	/**
	 * hh is the 12-hour clock and aa the AM/PM marker, so a time after noon prints like 02:07:PM,
	 * with the day first in this pattern and the month first in the US one.
	 */
	public static String FULL_DATE_FORMAT_VN = "dd/MM/yyyy | hh:mm:aa";
	public static String FULL_DATE_FORMAT_US = "MM/dd/yyyy | hh:mm:aa";
	public static String MONTH_FORMAT = "MM-yyyy";
	public static String[] AM_PM = { "AM", "PM" };

	@SuppressLint("SimpleDateFormat")
	public static Date stringToDate(String strDate, boolean isVN) {
		SimpleDateFormat formatter;
		Date date = null;
		// an empty input yields the current date
		if (strDate == null || strDate.equals("")) {
			date = new Date();
		} else {
			if (isVN) {
				formatter = new SimpleDateFormat(DATE_FORMAT_VN);
			} else {
				formatter = new SimpleDateFormat(DATE_FORMAT_US);
			}
			try {
				date = formatter.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date stringToDate(String strDate, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date date = null;
		try {
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String dateToString(Date date, boolean isVN) {
		SimpleDateFormat formatter;
		if (isVN) {
			formatter = new SimpleDateFormat(DATE_FORMAT_VN);
		} else {
			formatter = new SimpleDateFormat(DATE_FORMAT_US);
		}
		return formatter.format(date);
	}

	@SuppressLint("SimpleDateFormat")
	public static String dateToStringWithFormat(Date date, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(date);
	}

	@SuppressLint("SimpleDateFormat")
	public static String fullDateToString(Date date, boolean isVN) {
		SimpleDateFormat formatter = null;
		if (isVN) {
			formatter = new SimpleDateFormat(FULL_DATE_FORMAT_VN);
		} else {
			formatter = new SimpleDateFormat(FULL_DATE_FORMAT_US);
		}
		return formatter.format(date);

	}
	
	/**
	 * Returns null for a date later than now; otherwise picks the coarsest unit by testing years,
	 * then months, then the same day, then days, and puts the count before a localized suffix.
	 * Example: now on day 100 and the object on day 65 of the same year differ by 35 days, and
	 * month index 3 exceeds 2, so it returns 1 followed by month_before.
	 */
	public static String getCustomDetailDate(Context context, Date objDate) {
		Calendar c = Calendar.getInstance();
		Date currentDate = c.getTime();
		int curHour, curDay, curMinute, curMonth, curYear;
		int oldHour, oldDay, oldMinute, oldMonth, oldYear;

		if (currentDate.getTime() < objDate.getTime()) {
			return null;
		}

		curHour = c.get(Calendar.HOUR_OF_DAY);
		curDay = c.get(Calendar.DAY_OF_YEAR);
		curMinute = c.get(Calendar.MINUTE);
		curMonth = c.get(Calendar.MONTH);
		curYear = c.get(Calendar.YEAR);
		// All current fields must be read before setTime, because the same Calendar is then reused
		// for the object date.
		c.setTime(objDate);
		oldHour = c.get(Calendar.HOUR_OF_DAY);
		oldDay = c.get(Calendar.DAY_OF_YEAR);
		oldMinute = c.get(Calendar.MINUTE);
		oldMonth = c.get(Calendar.MONTH);
		oldYear = c.get(Calendar.YEAR);
		if (curYear > oldYear) {
			return (curYear - oldYear) + " " + context.getString(R.string.year_before);
		} else if (curDay- oldDay >= 30 && curMonth > oldMonth) {
			return (curMonth - oldMonth) + " " + context.getString(R.string.month_before);
		} else {
			if (curDay == oldDay) {
				if (curHour == oldHour) {
					return (curMinute - oldMinute) + " " + context.getString(R.string.minute_before);
				} else {
					return (curHour - oldHour) + " " + context.getString(R.string.hour_before);
				}
			} else if (curDay - oldDay == 1) {
				return context.getString(R.string.yesterday);
			} else {
				return (curDay - oldDay) + " " + context.getString(R.string.day_before);
			}
		}
	}
	
}
