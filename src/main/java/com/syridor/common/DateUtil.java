/*
 * Small date helpers for two-digit padding, calendar-day comparisons and a compact date string for
 * today. The comparisons use Calendar in the default time zone, checking the year first and then
 * the day of month or the day of year.
 */
package com.syridor.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public DateUtil() {
    }

    /**
     * 格式化时间的一种补零细节方法
     *
     * @param n 需要判断的数字
     * @return 返回转换后的字符串
     */
    public static String padTwoDigits(int n) {
        // Pads only 0 through 9, so 7 gives "07", while -3 stays "-3" and 123 stays "123".
        return n >= 0 && n <= 9 ? "0" + n : String.valueOf(n);
    }

    //判断两个 日期 是否同一天
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        boolean isSameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

    /**
     * 获取当前日期 字符串
     */
    public static String getTodayString() {
        try {
            Date currentTime = new Date();

            // The pattern yields eight digits, year then month then day, with no separators. On
            // failure an empty string is returned.
            return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int daysSince(long timeInMilliSeconds) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(new Date(System.currentTimeMillis()));
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(new Date(timeInMilliSeconds));

        // Returns -1 for any time in another calendar year, even one day back across the year
        // boundary. Within the same year, the result is today's day of year minus the given one,
        // which is negative for future times.
        if (toCal.get(Calendar.YEAR) != fromCal.get(Calendar.YEAR)) {
            return -1;
        } else {
            return fromCal.get(Calendar.DAY_OF_YEAR) - toCal.get(Calendar.DAY_OF_YEAR);
        }
    }

    public static boolean isToday(long timeInMilliSeconds) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(new Date(System.currentTimeMillis()));
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(new Date(timeInMilliSeconds));
        long diff = fromCal.get(Calendar.DAY_OF_YEAR) - toCal.get(Calendar.DAY_OF_YEAR);

        if (toCal.get(Calendar.YEAR) != fromCal.get(Calendar.YEAR) || diff != 0) {
            return false;
        } else {
            return true;
        }
    }
}
