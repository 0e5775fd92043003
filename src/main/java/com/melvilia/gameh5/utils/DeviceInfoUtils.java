/*
 * Builds a JSON string with the device's brand, model, manufacturer, OS release, SDK level and
 * display size and density, taken from Build and the system display metrics.
 */
package com.melvilia.gameh5.utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

public class DeviceInfoUtils {

    /**
     * @return 设备信息 JSON：品牌、型号、系统版本和屏幕尺寸
     */
    public static String getDeviceInfoJson() {
        JSONObject json = new JSONObject();
        try {
            // System resources give the raw display metrics in pixels, not adjusted by the app's
            // own configuration.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("screen_width", dm.widthPixels);
            json.put("screen_height", dm.heightPixels);
            json.put("density", dm.density);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
