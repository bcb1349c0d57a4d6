/*
 * Turns strings into int, long, float or double values, primitive or boxed, without ever throwing
 * to the caller. A null or empty string, or any exception from the platform parser, yields the
 * supplied default. Parse failures print their stack trace before falling back. The
 * single-argument methods delegate to the matching OrDefault method with zero as the default, so a
 * result of 0 cannot tell a parsed "0" from bad input.
 */
package com.ks.base.utils;

import android.text.TextUtils;

public class NumberParser {

    public static int parseIntOrDefault(String numberStr, int defaultValue) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the parser.
        if (TextUtils.isEmpty(numberStr)) return defaultValue;
        try {
            return Integer.parseInt(numberStr);
        } catch (Exception e) {
            // Catching Exception covers NumberFormatException, e.g. "12.5", " 7" with its space,
            // or an overflowing "3000000000" for int; each ends in the default below.
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static double parseDoubleOrDefault(String numberStr, double defaultValue) {
        // Double.parseDouble is looser than the integer parsers: it trims surrounding whitespace,
        // accepts forms like "1e3", and returns NaN for "NaN" rather than the default.
        if (TextUtils.isEmpty(numberStr)) return defaultValue;
        try {
            return Double.parseDouble(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static long parseLongOrDefault(String numberStr, long defaultValue) {
        if (TextUtils.isEmpty(numberStr)) return defaultValue;
        try {
            return Long.parseLong(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static Long boxedLongOrDefault(String numberStr, long defaultValue) {
        if (TextUtils.isEmpty(numberStr)) return new Long(defaultValue);
        try {
            return Long.valueOf(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Long(defaultValue);
    }

    public static Integer boxedIntOrDefault(String numberStr, int defaultValue) {
        if (TextUtils.isEmpty(numberStr)) return new Integer(defaultValue);
        try {
            return Integer.valueOf(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Integer(defaultValue);
    }

    public static float parseFloatOrDefault(String numberStr, float defaultValue) {
        if (TextUtils.isEmpty(numberStr)) return defaultValue;
        try {
            // An out-of-range value such as "1e40" is not an error here; it parses to
            // Float.POSITIVE_INFINITY instead of returning the default.
            return Float.parseFloat(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static Double boxedDoubleOrDefault(String numberStr, double defaultValue) {
        if (TextUtils.isEmpty(numberStr)) return new Double(defaultValue);
        try {
            return Double.valueOf(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Double(defaultValue);
    }

    public static Float boxedFloatOrDefault(String numberStr, float defaultValue) {
        if (TextUtils.isEmpty(numberStr)) return new Float(defaultValue);
        try {
            return Float.valueOf(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Float(defaultValue);
    }

    public static int parseInt(String numberStr) {
        // Delegates with default 0, e.g. parseInt("abc") returns 0.
        return parseIntOrDefault(numberStr, 0);
    }

    public static double parseDouble(String numberStr) {
        return parseDoubleOrDefault(numberStr, 0.0d);
    }

    public static long parseLong(String numberStr) {
        return parseLongOrDefault(numberStr, 0L);
    }

    public static float parseFloat(String numberStr) {
        return parseFloatOrDefault(numberStr, 0.0f);
    }

    public static Float parseBoxedFloat(String numberStr) {
        return boxedFloatOrDefault(numberStr, 0.0f);
    }

    public static Integer parseBoxedInt(String numberStr) {
        return boxedIntOrDefault(numberStr, 0);
    }

    public static Double parseBoxedDouble(String numberStr) {
        return boxedDoubleOrDefault(numberStr, 0.0d);
    }

    public static Long parseBoxedLong(String numberStr) {
        // The int literal 0 widens to the long default parameter.
        return boxedLongOrDefault(numberStr, 0);
    }

}
