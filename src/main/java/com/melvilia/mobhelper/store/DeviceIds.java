/*
 * Returns a JSON string of two device identifiers: the system ANDROID_ID and the oaid saved
 * through PrefsHelper, which is empty when none was ever stored.
 */
package com.melvilia.mobhelper.store;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

public final class DeviceIds {

    //设备标识：android_id 与保存的 oaid
    public static String getDeviceIds(Context context) {
        JSONObject ids = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null ANDROID_ID leaves android_id out
            // of the result rather than storing null.
            ids.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            ids.put("oaid", PrefsHelper.getString(context, "oaid", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids.toString();
    }
}
