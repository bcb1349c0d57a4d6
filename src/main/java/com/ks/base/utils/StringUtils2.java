/*
 * Provides small string checks and helpers: a whole-string digit test, formatting that falls back
 * to the raw pattern, distinct character counting and null-or-empty tests, with isAnyEmpty
 * applying isEmpty to each argument.
 */
package com.ks.base.utils;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils2 {

    /**
     * 判断是否为数字
     *
     * @param str 待判断的字符串
     * @return 全部由数字组成时返回true，为空时返回false
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // matches() must cover the whole string with ASCII digits, so "123" passes but "-1" and
        // "1.5" fail; the empty string, which the star would accept, is excluded above.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * @param formatStr 格式化字符串
     * @param args      参数
     * @return 格式化后字符串
     */
    public static String format(String formatStr, Object... args) {
        // Without arguments the pattern comes back untouched, so "100%%" stays doubled; a pattern
        // that does not fit its arguments also returns formatStr after the exception is printed.
        if (!TextUtils.isEmpty(formatStr) && args != null && args.length > 0) {// 确保有如%d、%s等需要参数填充
            try {
                return String.format(formatStr, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return formatStr;
    }

    /**
     * 计算出现次数唯一字符个数
     *
     * @param string 解析字符串
     * @return int
     */
    public static int countUniqueChars(String string) {
        if (TextUtils.isEmpty(string)) {
            return 0;
        }

        // Counts distinct char values, so "hello" gives 4.
        Set<Character> charSet = new HashSet<>();
        char[] chars = string.toCharArray();

        for (char c : chars) {
            charSet.add(c);
        }

        return charSet.size();

    }


    /**
     * 判断all中有为空的字符串，如果有，返回true
     *
     * @param all 需要判断的字符串
     * @return true表示有为空的，false表示没有为空
     */
    public static boolean isAnyEmpty(String... all) {
        // A null or zero-length argument array counts as having an empty string; whitespace such
        // as " " does not count as empty.
        if (null == all || 0 == all.length) {
            return true;
        }

        for (String str : all) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断给定的字符串是否为null或空字符串
     *
     * @param input 待判断的字符串
     * @return boolean
     */
    public static boolean isEmpty(CharSequence input) {
        return input == null || input.length() == 0;
    }
}
