/*
 * Static helpers that read device and app details: a manifest meta-data value as a string, a
 * device code from CheckTask, and a numeric carrier derived from the SIM operator code. The
 * meta-data and carrier lookups fall back to an empty string or 0 instead of throwing.
 */
package com.melvilia.mobhelper.store;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public final class AppInfo {

    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values may be non-strings and are converted by String.valueOf, e.g. an integer 5
            // returns 5 as text; a missing key or a null bundle returns an empty string.
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceCode(Context context) {
        return CheckTask.getDeviceId(context);
    }

    //运营商：0 未知，1 移动，2 联通，3 电信
    public static int getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager counts as a null operator and gives 0.
            String op = tm == null ? null : tm.getSimOperator();
            if (op == null) {
                return 0;
            }
            // The exact operator string is matched, so e.g. 46001 gives 2, and an empty or
            // unlisted value gives 0.
            switch (op) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    return 1;
                case "46001":
                case "46006":
                case "46009":
                    return 2;
                case "46003":
                case "46005":
                case "46011":
                    return 3;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
