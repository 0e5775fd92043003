/*
 * Converts strings to and from UTF-8 Base64 with no line breaks; null or empty input gives an
 * empty string in both directions.
 */
package com.melvilia.mobhelper.store;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

//接口返回与本地手机号列表使用的编码（Base64）
public final class StringCodec {

    public static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
        // reaches the caller.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
