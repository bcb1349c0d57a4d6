/*
 * Formats times for display. A timestamp becomes a compact yyyyMMddHHmm string in the default
 * locale. A second count becomes mm:ss below one hour or hh:mm:ss above, with pad2 padding each
 * field to two digits.
 */
package media.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {


    //时间戳格式化 自定义格式

    public static String formatDateTime(long time) {

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        return format.format(new Date(time));
    }


    /**
     * 格式化时间   比如 01:14:33
     */
    public static String formatDuration(long durationSeconds) {
        // Zero or negative gives 00:00. For example, 75 gives 01:15, and 4473 gives 74 minutes, so
        // hour 1, minute 14 and second 4473 - 4440 = 33, which is 01:14:33.
        if (durationSeconds <= 0)
            return "00:00";

        int totalSecond = (int) durationSeconds;
        String mTimeString ="";
        int totalMinutes = totalSecond / 60;

        // 1小时以下
        if (totalMinutes < 60) {
            int minute = totalMinutes;
            int second2 = totalSecond % 60;
            mTimeString =  pad2(minute) + ":" + pad2(second2);
        } else {
            int hour = totalMinutes / 60;
            // From 360000 seconds (100 hours) on, the output is capped at 99:59:59, which keeps
            // the hour at two digits.
            if (hour>99){
                return "99:59:59";
            }

            int minute1 = totalMinutes % 60;
            int second1 = (int) (durationSeconds - (hour * 3600 + minute1 * 60));
            mTimeString =   pad2(hour) + ":" + pad2(minute1) + ":" + pad2(second1);
        }

        return mTimeString;
    }

    /**
     * 格式化时间   比如 01:14:33
     */
    public static String formatSeconds(int duration) {
        if (duration <= 0)
            return "00:00";

        int totalSecond = duration;
        String mTimeString ="";
        int totalMinutes = totalSecond / 60;

        // 1小时以下
        if (totalMinutes < 60) {
            int minute = totalMinutes;
            int second2 = totalSecond % 60;
            mTimeString =  pad2(minute) + ":" + pad2(second2);
        } else {
            int hour = totalMinutes / 60;
            if (hour>99){
                return "99:59:59";
            }

            int minute1 = totalMinutes % 60;
            int second1 = duration - (hour * 3600 + minute1 * 60);
            mTimeString =   pad2(hour) + ":" + pad2(minute1) + ":" + pad2(second1);
        }

        return mTimeString;
    }


    /**
     * 补0
     */
    public static String pad2(int integer) {
        // Only 0 to 9 get a leading zero; negatives and values of 10 or more are returned as plain
        // decimal.
        if (integer >= 0 && integer < 10) {
            return "0" + Integer.toString(integer);
        }
        return integer + "";
    }

}
