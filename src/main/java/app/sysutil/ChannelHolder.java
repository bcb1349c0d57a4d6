/*
 * Keeps one process-wide channel string set through setChannel; isTestChannel is true only when
 * that string equals "_test", and false while it is unset.
 */
package app.sysutil;

import android.text.TextUtils;

public class ChannelHolder {

    private static String channel;

    public static void setChannel(String s) {
        channel = s;
    }

    public static String getChannel() {
        return channel;
    }

    public static boolean isTestChannel() {
        return channel != null && TextUtils.equals(channel, "_test");
    }

}
