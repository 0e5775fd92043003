/*
 * Parses a response string afresh on every call and reads its code, message and data fields. Input
 * that does not parse is treated as an empty object.
 */
package com.melvilia.mobhelper.store;

import org.json.JSONObject;

//返回格式：{"code":0,"message":"","data":{}}，code 为 0 表示成功
public final class ResponseParser {

    public static boolean isSuccess(String response) {
        // A missing or non-numeric code falls back to -1, so only a code that reads as 0 counts as
        // success.
        return parse(response).optInt("code", -1) == 0;
    }

    public static JSONObject getData(String response) {
        JSONObject data = parse(response).optJSONObject("data");
        // Never returns null: a missing or non-object data field gives a new empty object.
        return data == null ? new JSONObject() : data;
    }

    public static int getCode(String response) {
        return parse(response).optInt("code", -1);
    }

    public static String getMessage(String response) {
        return parse(response).optString("message");
    }

    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
