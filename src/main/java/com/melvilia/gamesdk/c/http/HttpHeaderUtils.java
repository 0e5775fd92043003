/*
 * Builds the headers sent with every request, which carry the app id from meta-data, the game id
 * and SDK version from OpenApiManager, and a static token. setToken and clear change the token for
 * all later requests.
 */
package com.melvilia.gamesdk.c.http;

import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.m.OpenApiManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求带的头：应用、游戏、SDK 版本和登录后的 token
 */
public class HttpHeaderUtils {
    /**
     * Empty until setToken is called; shared by every request in the process.
     */
    private static String token = "";

    public static void setToken(String accessToken) {
        token = accessToken;
    }

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("app-id", CommonUtils.getAppId());
        headers.put("game-id", String.valueOf(OpenApiManager.getInstance().getGameId()));
        headers.put("sdk-version", OpenApiManager.getInstance().getSdkVersion());
        // Before login, or after clear, the token header is still sent with an empty value.
        headers.put("token", token);
        return headers;
    }

    public static void clear() {
        token = "";
    }
}
