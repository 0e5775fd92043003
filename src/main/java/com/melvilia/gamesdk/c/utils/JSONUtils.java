/*
 * Parses platform responses without throwing: every helper parses the raw string through
 * formatJSONObject, so malformed or null input behaves like an empty object with no code.
 */
package com.melvilia.gamesdk.c.utils;

import org.json.JSONObject;

/**
 * 平台接口的返回格式：{"code": "0", "message": "...", "data": {...}}，code 为 "0" 即成功
 */
public class JSONUtils {

    public static JSONObject formatJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static boolean isResponseOK(String json) {
        // A missing code reads as "", so only a code of "0" counts as success; optString also
        // turns a numeric 0 into "0".
        return "0".equals(getCode(json));
    }

    public static String getCode(String json) {
        return formatJSONObject(json).optString("code");
    }

    public static JSONObject formatJSONObjectWithData(String json) {
        // Returns null when data is absent or is not an object.
        return formatJSONObject(json).optJSONObject("data");
    }

    public static String getMessageWithCode(String json) {
        JSONObject jsonObject = formatJSONObject(json);
        // Example: {"code":"2","message":"fail"} gives "(2)fail"; with both keys missing it gives
        // "()".
        return "(" + jsonObject.optString("code") + ")" + jsonObject.optString("message");
    }
}
