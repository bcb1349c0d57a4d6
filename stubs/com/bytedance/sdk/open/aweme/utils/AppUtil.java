// Stand-in for the Douyin open SDK's app helper used by OpenRecordImpl.
package com.bytedance.sdk.open.aweme.utils;

public class AppUtil {
    /** The full class name of an activity of another package: "pkg" and "a.B" give "pkg.a.B". */
    public static String buildComponentClassName(String packageName, String activityName) {
        return packageName + "." + activityName;
    }
}
