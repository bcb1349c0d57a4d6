// Stand-in for the VasDolly channel reader (com.tencent.vasdolly helper). The channel is written
// into the signed APK by a packaging tool; no such APK exists here, so getChannel finds none and
// returns null, as the SDK does for an unmarked APK.
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        return null;
    }
}
