/*
 * Stores SDK flags and strings in one private SharedPreferences file named dy_game_sdk, which
 * every key shares.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("dy_game_sdk", Context.MODE_PRIVATE);
    }

    public static void saveValue(Context context, String key, boolean value) {
        // apply() writes to disk asynchronously, but reads see the new value right away.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void saveValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // Missing keys read as false here; getValue returns "" for a missing string.
        return sp(context).getBoolean(key, false);
    }

    public static String getValue(Context context, String key) {
        return sp(context).getString(key, "");
    }
}
