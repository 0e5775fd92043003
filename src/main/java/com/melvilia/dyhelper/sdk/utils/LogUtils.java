/*
 * Logs at info level under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.melvilia.dyhelper.sdk.utils;

import android.util.Log;

public class LogUtils {
    public static void i(String message) {
        Log.i("DyAdHelper", String.valueOf(message));
    }
}
