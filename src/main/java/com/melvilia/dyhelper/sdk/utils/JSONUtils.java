/*
 * Parses response text leniently: unparsable input becomes an empty JSONObject, so every accessor
 * returns a default instead of throwing.
 */
package com.melvilia.dyhelper.sdk.utils;

import org.json.JSONObject;

/**
 * 返回格式：{"status_code":200,"message":"","data":{}}，200 为成功
 */
public class JSONUtils {
    public static JSONObject formatJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject formatJSONObjectWithData(String json) {
        JSONObject data = formatJSONObject(json).optJSONObject("data");
        // A missing or non-object data field also gives an empty object.
        return data == null ? new JSONObject() : data;
    }

    public static int getCodeInt(String json) {
        // Defaults to -1, so a response without status_code never counts as success.
        return formatJSONObject(json).optInt("status_code", -1);
    }

    public static String getMessage(String json) {
        return formatJSONObject(json).optString("message");
    }

    public static boolean isResponseOK(String json) {
        return getCodeInt(json) == 200;
    }
}
