/*
 * Parses numbers leniently, returning 0 instead of throwing for null, blank or malformed text.
 */
package com.melvilia.gameh5.utils;

public class StringUtils {

    // 解析失败（含 null）时返回 0
    public static int parseInt(String value) {
        try {
            // trim allows surrounding spaces, so " 42 " gives 42, while "4.2" or an out-of-range
            // "3000000000" gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Works the same way for long values, e.g. " 3000000000 " gives 3000000000.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }
}
