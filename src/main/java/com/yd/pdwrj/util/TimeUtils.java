package com.yd.pdwrj.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    /**
     * The day dayOffset days from today (negative = past) as "yyyy-MM-dd", the form the history
     * query takes.
     */
    public static String getQueryDay(int dayOffset) {
        return format(dayFromToday(dayOffset), "yyyy-MM-dd");
    }

    // The same day as a short label, e.g. "3月5日"
    public static String getDayLabel(int dayOffset) {
        return format(dayFromToday(dayOffset), "M月d日");
    }

    private static long dayFromToday(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis();
    }
}
