/*
 * Formats byte counts for display and builds yyyyMMdd date strings relative to today in the
 * device's default time zone.
 */
package com.melvilia.dyhelper.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatUtils {
    public static String formatFileSize(long size) {
        if (size < 1024) {
            // 1023 gives "1023B", 1536 gives "1.5KB", 3145728 gives "3.0MB"; gigabyte sizes still
            // print in MB.
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.CHINA, "%.1fMB", size / 1024f / 1024f);
    }

    public static String getTodayDate() {
        return getDate(0);
    }

    public static String getYesterdayDate() {
        return getDate(-1);
    }

    //日期格式 yyyyMMdd，用于 passive_、scan_ 等按天计数的key
    private static String getDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls month and year over, so on the 1st of a month -1 gives the previous
        // month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }
}
