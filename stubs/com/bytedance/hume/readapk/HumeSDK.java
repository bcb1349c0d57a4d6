// Stand-in for the ByteDance Hume channel reader (HumeSDK). The channel is written into the signed APK by a
// packaging tool; no such APK exists here, so getChannel finds none and returns null, as the SDK
// does for an unmarked APK.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
