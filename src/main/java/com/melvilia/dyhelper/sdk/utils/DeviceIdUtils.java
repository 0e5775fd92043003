/*
 * Returns the device's ANDROID_ID, replacing null with an empty string so callers can concatenate
 * or compare it without null checks.
 */
package com.melvilia.dyhelper.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtils {
    //设备标识：ANDROID_ID
    public static String getDeviceIds(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
