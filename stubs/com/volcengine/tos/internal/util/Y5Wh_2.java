// Stand-in for Volcengine TOS's internal StringUtils (obfuscated name Y5Wh_2); sALb is isEmpty.
package com.volcengine.tos.internal.util;

public class Y5Wh_2 {
    public static boolean sALb(String s) {
        return s == null || s.isEmpty();
    }
}
