/*
 * Two standalone helpers: checks whether a package is installed and formats seconds as Chinese
 * hour, minute and second text.
 */
package com.melvilia.dyhelper.sdk.utils;

import android.content.Context;

public class CommonUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any exception, such as NameNotFoundException for an absent package, means not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String secondToTime(long seconds) {
        if (seconds >= 3600) {
            // Hours drop the seconds: 3725 gives "1小时2分", 125 gives "2分5秒", 45 gives "45秒".
            return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分";
        }
        return seconds >= 60 ? seconds / 60 + "分" + seconds % 60 + "秒" : seconds + "秒";
    }
}
