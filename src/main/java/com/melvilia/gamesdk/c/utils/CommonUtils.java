/*
 * Reads app settings from manifest meta-data, such as the app id and key. Also saves and loads the
 * most recent username and password as a JSON string through SPManager, masks phone numbers, and
 * reads the app icon and label. Failures give null or an empty string, never an exception.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;
import com.melvilia.gamesdk.u.entity.RecentAccount;

import org.json.JSONObject;

public class CommonUtils {
    /**
     * This preference key holds the JSON written below.
     */
    private static final String RECENT_ACCOUNT = "recent_account";

    /**
     * 最近登录的账号，登录页用来预填
     */
    public static void writeRecentAccountString(Context context, String username, String password) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            SPManager.saveValue(context, RECENT_ACCOUNT, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RecentAccount readRecentAccount(Context context) {
        String value = SPManager.getValue(context, RECENT_ACCOUNT);
        // Returns null when nothing was saved or the JSON is malformed; a missing field reads as
        // an empty string.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            return new RecentAccount(jsonObject.optString("username"), jsonObject.optString("password"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppId() {
        return getMetaData("DY-AppId");
    }

    public static String getAppKey() {
        return getMetaData("DY-AppKey");
    }

    static String getMetaData(String name) {
        try {
            Context context = Utils.getApp();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf turns a numeric meta-data value, e.g. 1001, into "1001"; a missing
            // key or bundle gives "".
            return metaData == null || metaData.get(name) == null ? "" : String.valueOf(metaData.get(name));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneNumWith4Star(String phone) {
        // Null or shorter than 11 characters is returned unchanged; otherwise characters 3 to 6
        // are masked, e.g. "13800001111" gives "138****1111".
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public static String getAppName() {
        Context context = Utils.getApp();
        // The label is converted to a String, since it may be a CharSequence.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
