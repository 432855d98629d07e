/*
 * Null-or-empty checks for strings, byte arrays and lists. Each isEmpty treats null and zero
 * length alike, and each isNotEmpty is its exact negation, so callers need no separate null check.
 */
package com.dradavo.core.util;

import java.util.List;

/**
 * 判空工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isNotEmpty(byte[] bytes) {
        return !isEmpty(bytes);
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List list) {
        return !isEmpty(list);
    }
}
