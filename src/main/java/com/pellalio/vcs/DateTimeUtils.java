/*
 * Formats epoch-millisecond timestamps and Calendar values as strings in the default locale, and
 * tells whether a timestamp falls on today, tomorrow or yesterday by the device clock. Each method
 * builds its own SimpleDateFormat or Calendar per call, so no formatter is shared between calls.
 * Weekday names come from string resources read through the SDK context.
 */
package com.pellalio.vcs;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateTimeUtils {
    /**
     * 获取当前时间日期格式
     */
    public static String formatNow(String format) {
        // Any failure, such as an invalid pattern, yields an empty string instead of an exception.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            return sdf.format(new Date());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 格式化日期
     *
     * @param format eg.yyyy-MM-dd HH:mm:ss
     */
    public static String formatTime(long date, String format) {
        // Zero and negative timestamps are not formatted and the number itself comes back, so 0
        // returns "0" and -5 returns "-5". Unlike formatNow, an invalid pattern here throws.
        if (date <= 0) {
            return String.valueOf(date);
        }
        Date d = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(d);
    }

    public static String formatDate(long datetime) {
        return formatTime(datetime, "yyyy-MM-dd");
    }

    public static String formatCalendar(Calendar calendar) {
        if (calendar == null) {
            return null;
        }

        int month = calendar.get(Calendar.MONTH);
        // Holds Calendar.DATE, the day of the month. With the 0-based month plus one, 3 March
        // 14:05:09 prints as "03-03 14:05:09".
        int year = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return String.format(Locale.getDefault(),"%02d-%02d %02d:%02d:%02d",
                month + 1, year, hour, minute, second);
    }

    /**
     * 判断是否在当前的一天
     */
    public static boolean isToday(long date) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(date);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // Both day-of-year and year must match, because day-of-year alone would also match the
        // same date in another year.
        if (time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                && time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    public static boolean isTomorrow(long date) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(date);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // True when the timestamp's day-of-year is exactly one more than today's within the same
        // year, for example today at day 59 and the timestamp at day 60.
        return time.get(Calendar.DAY_OF_YEAR) -1 == now.get(Calendar.DAY_OF_YEAR)
                && time.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }



    /**
     * 获取日期名称
     * @param calendar 日期
     * @return 日期名称
     */
    public static String weekdayName(Calendar calendar) {
        // Each DAY_OF_WEEK constant maps to its own string resource, and any other value falls
        // through to an empty string.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return EzmSDK.getContext().getResources().getString(R.string.ys_mt_sunday);
            case Calendar.MONDAY:
                return EzmSDK.getContext().getResources().getString(R.string.ys_mt_monday);
            case Calendar.TUESDAY:
                return EzmSDK.getContext().getResources().getString(R.string.ys_mt_tuesday);
            case Calendar.WEDNESDAY:
                return EzmSDK.getContext().getResources().getString(R.string.ys_mt_wednesday);
            case Calendar.THURSDAY:
                return EzmSDK.getContext().getResources().getString(R.string.ys_mt_thursday);
            case Calendar.FRIDAY:
                return EzmSDK.getContext().getResources().getString(R.string.ys_mt_friday);
            case Calendar.SATURDAY:
                return EzmSDK.getContext().getResources().getString(R.string.ys_mt_saturday);
        }
        return "";
    }

    public static String weekdayName(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return weekdayName(calendar);
    }

    public static boolean isYesterday(long date) {
        Calendar now = Calendar.getInstance();

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(date);
        // Requires the same year and then a day-of-year difference of exactly one, so now at day
        // 45 and the timestamp at day 44 gives true.
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            if(now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR) == 1) {
                return true;
            }
        }
        return false;
    }

}
