/*
 * Reads and writes strings in one private SharedPreferences file; putString uses apply, so a read
 * in this process sees the value at once while the disk write happens later.
 */
package com.melvilia.mobhelper.store;

import android.content.Context;

public final class PrefsHelper {
    private static final String NAME = "dy_mob_helper";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
