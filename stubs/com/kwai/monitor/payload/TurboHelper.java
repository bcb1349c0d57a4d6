// Stand-in for the Kuaishou monitor channel reader (TurboHelper). The channel is written into the signed APK by a
// packaging tool; no such APK exists here, so getChannel finds none and returns null, as the SDK
// does for an unmarked APK.
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {
    public static String getChannel(Context context) {
        return null;
    }
}
