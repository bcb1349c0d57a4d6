// Stand-in for Volcengine TOS's internal StringUtils.
package com.volcengine.tos.internal.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
