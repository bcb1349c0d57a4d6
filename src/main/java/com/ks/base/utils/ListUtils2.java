/*
 * Null-safe list emptiness checks, in which a null list counts as empty.
 */
package com.ks.base.utils;

import java.util.List;

public class ListUtils2 {

    public static boolean isEmpty(List<?> list) {
        return !isNotEmpty(list);
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && list.size() > 0;
    }
}
