/*
 * Static date and time helpers that use the device's default time zone and locale. They build a
 * date 18 years back, map month constants, give a zone's short name and its offset in whole hours,
 * and rewrite date strings through SimpleDateFormat. No method keeps state, and each one makes its
 * own formatter, so calls never share one.
 */
package com.valtavio.consumer.utilities;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

  /**
   * Creates a java.util.Calendar instance set to a calendar date of 18 years ago from now.
   */
  public static Calendar createCalendarOfThisDay18YearsAgo() {
    Calendar cal = Calendar.getInstance();
    // Calendar.add clamps the day when the target month is shorter, so running this on Feb 29
    // lands on Feb 28 eighteen years earlier.
    cal.add(Calendar.YEAR, -18);
    return cal;
  }

  /**
   * Returns 1 indexed month number from Calendar constants.
   *
   * @param monthFromCalendarConstants month numeric constant from Calendar class
   *
   * @return number of month expressed in range [1; 12], or 0 if month argument is not a value in
   * range [Calendar.JANUARY; Calendar.DECEMBER]
   */
  public static int get1IndexedMonthNumberFromCalendarConstants(int monthFromCalendarConstants) {
    switch (monthFromCalendarConstants) {
      case Calendar.JANUARY:
        return 1;
      case Calendar.FEBRUARY:
        return 2;
      case Calendar.MARCH:
        return 3;
      case Calendar.APRIL:
        return 4;
      case Calendar.MAY:
        return 5;
      case Calendar.JUNE:
        return 6;
      case Calendar.JULY:
        return 7;
      case Calendar.AUGUST:
        return 8;
      case Calendar.SEPTEMBER:
        return 9;
      case Calendar.OCTOBER:
        return 10;
      case Calendar.NOVEMBER:
        return 11;
      case Calendar.DECEMBER:
        return 12;
      default:
        return 0;
    }
  }

  public static String getGmtAbbreviation(Calendar calendar) {
    TimeZone time = calendar.getTimeZone();
    // The daylight flag depends on whether the calendar's own instant falls in daylight time, so
    // the same zone gives a different short name in summer and in winter.
    return time.getDisplayName(time.inDaylightTime(calendar.getTime()), TimeZone.SHORT, Locale.getDefault());
  }

  public static long getGmtOffset(Calendar calendar) {

    if (calendar == null) {
      calendar = new GregorianCalendar();
    }
    TimeZone timeZone = calendar.getTimeZone();
    int offsetInMillis = timeZone.getOffset(calendar.getTimeInMillis());

    // TimeUnit.convert truncates toward zero, so a +5:30 offset (19,800,000 ms) returns 5 and a
    // -3:30 offset returns -3.
    return TimeUnit.HOURS.convert(offsetInMillis, TimeUnit.MILLISECONDS);
  }

  public static class IntDate {
    public int month, day, year;
  }

  public static String formatDateMMddyyyy(int month, int day, int year) {
    @SuppressLint("SimpleDateFormat") SimpleDateFormat inFormat = new SimpleDateFormat("MM/dd/yyyy");
    // The built string is unpadded, for example 3/7/2020, and reformatting it gives 03/07/2020.
    // The formatter is lenient by default, so out-of-range parts roll over: 13/1/2020 becomes
    // 01/01/2021.
    String inString = month + "/" + day + "/" + year;
    String formatted = null;
    try {
      Date date = inFormat.parse(inString);
      formatted = inFormat.format(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return formatted;
  }

  public static String formatDateWithAbbreviatedMonthName(String jsonDate) {
    // Only the leading yyyy-MM-dd part is kept, so 2020-03-07T10:00:00 becomes Mar 07, 2020. Input
    // shorter than ten characters throws StringIndexOutOfBoundsException.
    String date = jsonDate.substring(0, 10);

    try {
      SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
      Date outputDate = mFormatter.parse(date);
      @SuppressLint("SimpleDateFormat") SimpleDateFormat mSdf = new SimpleDateFormat("MMM dd, yyyy");
      return mSdf.format(outputDate);
    } catch (ParseException e) {
      e.printStackTrace();
      return null;
    }
  }
}
