/*
 * Shows short toasts from any thread by posting to the main looper. It uses the Application from
 * Utils, so Utils.init must run first.
 */
package com.melvilia.gamesdk.c.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;

public class ToastUtils {

    public static void showShort(String text) {
        showShort(text, Gravity.BOTTOM);
    }

    public static void showShort(final String text, final int gravity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
                // Gravity.BOTTOM keeps the system default position; any other gravity places the
                // toast there with zero offsets.
                if (gravity != Gravity.BOTTOM) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
