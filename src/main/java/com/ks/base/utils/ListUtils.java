/*
 * Null-safe list emptiness checks; a null list counts as empty, and the two methods always return
 * opposite results.
 */
package com.ks.base.utils;

import java.util.List;

public class ListUtils {

    public static boolean isListEmpty(List<?> list) {
        return !isListNotEmpty(list);
    }

    public static boolean isListNotEmpty(List<?> list) {
        return (list != null && list.size() > 0);
    }
}
