/*
 * Parses date strings and turns timestamps into short display text. The two timeLogic methods
 * measure seconds elapsed until now and choose a relative label (seconds, minutes or hours ago,
 * yesterday, the day before). Past three days, or when the gap is not positive, they fall back to
 * dateToString. dateToString shows month-day and hour:minute within the current year and the full
 * year-month-day otherwise. strToDate is the shared parser behind the String versions.
 */
package com.norvatix.sys.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Shared by every caller; used only for dates in the current year, so the year is dropped.
     */
    private static final SimpleDateFormat DATE_FORMAT_TILL_DAY_CURRENT_YEAR = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Used for dates in any other year, showing year-month-day without a time.
     */
    private static final SimpleDateFormat DATE_FORMAT_TILL_DAY_CH = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Pattern that timeLogic(String) requires its input to follow.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns null for a null or empty string and when parsing fails; the ParseException is
     * printed and not rethrown.
     */
    public static Date strToDate(String time, String dateFormat) {
        Date date = null;

        if (!TextUtils.isEmpty(time)) {
            DateFormat format = new SimpleDateFormat(dateFormat);
            try {
                date = format.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * The year is compared with getYear(), which is read again on each call. An unparsable string
     * yields the fixed fallback text instead of null.
     */
    public static String dateToString(String time, String dateFmt) {
        String str;
        Date date = strToDate(time, dateFmt);
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            if (year == DateUtils.getYear()) {
                str = DATE_FORMAT_TILL_DAY_CURRENT_YEAR.format(date);
            } else {
                str = DATE_FORMAT_TILL_DAY_CH.format(date);
            }
        } else {
            str = "未知时间";
        }
        return str;
    }

    /**
     * Takes epoch milliseconds, so there is no unparsable case and a string is always produced.
     */
    public static String dateToString(long lasttime) {
        String str;
        Date date = new Date(lasttime);
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        if (year == DateUtils.getYear()) {
            str = DATE_FORMAT_TILL_DAY_CURRENT_YEAR.format(date);
        } else {
            str = DATE_FORMAT_TILL_DAY_CH.format(date);
        }
        return str;
    }

    public static int getYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static String timeLogic(String lasttime) {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        try {
            Date date = strToDate(lasttime, DATE_FORMAT);
            // A null Date from strToDate makes setTime throw, and the catch leaves the calendar
            // unchanged.
            calendar.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // unparsable input leaves the calendar at the current time
        long lastTime = calendar.getTimeInMillis();

        // Whole seconds, truncated toward zero. Example: a gap of 7,250,000 ms gives 7250 s, which
        // falls in the hours branch as 7250 / 3600 = 2 hours ago.
        long timeline = (currentTime - lastTime) / 1000;
        String time = null;
        // Unparsable input gives timeline 0, which skips every bucket. The final else then calls
        // dateToString, which fails to parse again and returns the fallback text.
        if (timeline > 0 && timeline < 60) {
            sb.append(timeline + "秒前");
            time = sb.toString();
        } else if (timeline >= 60 && timeline < 60 * 60) {
            sb.append((timeline / 60) + "分钟前");
            time = sb.toString();
        } else if (timeline >= 60 * 60 && timeline < 60 * 60 * 24) {
            sb.append((timeline / 3600) + "小时前");
            time = sb.toString();
        } else if (timeline >= 60 * 60 * 24 && timeline < 60 * 60 * 24 * 2) {
            sb.append("昨天");
            time = sb.toString();
        } else if (timeline >= 60 * 60 * 24 * 2 && timeline < 60 * 60 * 24 * 3) {
            sb.append("前天");
            time = sb.toString();
        } else if (timeline >= 60 * 60 * 24 * 3) {
            time = dateToString(lasttime, DATE_FORMAT);
        } else {
            time = dateToString(lasttime, DATE_FORMAT);
        }

        return time;
    }

    /**
     * Same buckets as the String version, with lasttime in epoch milliseconds.
     */
    public static String timeLogic(long lasttime) {
        StringBuffer sb = new StringBuffer();

        long currentTime = System.currentTimeMillis();

        long timeline = (currentTime - lasttime) / 1000;
        String time = null;
        if (timeline > 0 && timeline < 60) {
            sb.append(timeline + "秒前");
            time = sb.toString();
        } else if (timeline >= 60 && timeline < 60 * 60) {
            sb.append((timeline / 60) + "分钟前");
            time = sb.toString();
        } else if (timeline >= 60 * 60 && timeline < 60 * 60 * 24) {
            sb.append((timeline / 3600) + "小时前");
            time = sb.toString();
        } else if (timeline >= 60 * 60 * 24 && timeline < 60 * 60 * 24 * 2) {
            sb.append("昨天");
            time = sb.toString();
        } else if (timeline >= 60 * 60 * 24 * 2 && timeline < 60 * 60 * 24 * 3) {
            sb.append("前天");
            time = sb.toString();
        } else if (timeline >= 60 * 60 * 24 * 3) {
            time = dateToString(lasttime);
        } else {
            time = dateToString(lasttime);
        }

        return time;
    }

}
