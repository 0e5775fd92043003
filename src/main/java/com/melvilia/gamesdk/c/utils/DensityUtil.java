/*
 * Converts dp to whole pixels with the app's display density; Utils.init must have run first.
 */
package com.melvilia.gamesdk.c.utils;

import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;

public class DensityUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds half up: 10 dp at density 2.75 is 27.5 + 0.5,
        // truncated to 28.
        return (int) (dp * Utils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
