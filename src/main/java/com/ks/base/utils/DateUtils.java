/*
 * Small date helpers that format the current or a given time with SimpleDateFormat and count
 * calendar days back from now. Each call builds its own formatter and Calendar, so nothing is
 * shared between calls or threads.
 */
package com.ks.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * 获取当前时间的年月
     *
     * @return
     */
    public static String getCurrentYearMonth() {

        try {
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/", Locale.CHINA);
            String dateString = formatter.format(currentTime);
            return dateString;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0000/00/";
    }

    /**
     * Counts calendar-day boundaries in the default time zone, not 24-hour spans: a timestamp from
     * late last night already gives 1, and one from earlier today gives 0.
     */
    public static int getDaysSince(long timestamp) {

        Calendar dest = Calendar.getInstance();
        Calendar src = Calendar.getInstance();
        src.setTime(new Date(System.currentTimeMillis()));
        dest.setTime(new Date(timestamp));
        int result = 0;
        if (dest.get(Calendar.YEAR) == src.get(Calendar.YEAR)) {
            result = src.get(Calendar.DAY_OF_YEAR) - dest.get(Calendar.DAY_OF_YEAR);
        } else {
            // Across a year boundary it adds the actual length of each year lying between.
            // Example: day 2 now and day 365 of a 365-day year earlier gives 365 + 2 - 365 = 2.
            result = src.get(Calendar.DAY_OF_YEAR) - dest.get(Calendar.DAY_OF_YEAR);
            Calendar year = (Calendar) dest.clone();
            while (year.get(Calendar.YEAR) < src.get(Calendar.YEAR)) {
                result += year.getActualMaximum(Calendar.DAY_OF_YEAR);
                year.add(Calendar.YEAR, 1);
            }
        }
        return result;
    }

    /**
     * 获取形如 yyyy-MM-dd HH:mm:ss 的字符串
     *
     * @param timestamp 时间戳，单位毫秒或者秒
     * @return
     */
    public static String formatTimestamp(long timestamp) {
        //时间戳精度统一用毫秒（11111111111数值，精度是毫秒）,当时间戳为秒的时间戳，则要转成毫秒的时间戳
        if (timestamp < 11111111111L) {
            timestamp = timestamp * 1000;
        }
        Date date = new Date(timestamp);
        //生成时间:使用yyyy-MM-dd HH:mm:ss格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
}
