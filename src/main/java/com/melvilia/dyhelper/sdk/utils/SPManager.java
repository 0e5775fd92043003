/*
 * Wraps one private SharedPreferences file named dy_helper with typed getters and setters; every
 * write uses apply, so it reaches disk asynchronously while reads in the same process see it at
 * once.
 */
package com.melvilia.dyhelper.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("dy_helper", Context.MODE_PRIVATE);
    }

    //没有保存过时返回""
    public static String getValue(Context context, String key) {
        return getValue(context, key, "");
    }

    public static String getValue(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void removeKey(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static long getValueLong(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public static void putValueLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException, so each key must keep one
     * type, e.g. the scan_ counters are always ints.
     */
    public static int getValueInt(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void putValueInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
