/*
 * Process-wide holder of the logged-in user, created eagerly as one static instance. login copies
 * uid and username from server data and sets the flag; loginOut clears all three fields.
 */
package com.melvilia.gamesdk.u.entity;

import org.json.JSONObject;

/**
 * 当前登录的用户
 */
public class DyUserInfo {
    private static final DyUserInfo userInfo = new DyUserInfo();
    private String userId;
    private String username;
    private boolean isLogin;

    public static DyUserInfo getUserInfo() {
        return userInfo;
    }

    public void login(JSONObject data) {
        // A missing key gives an empty string rather than null.
        userId = data.optString("uid");
        username = data.optString("username");
        isLogin = true;
    }

    public void loginOut() {
        userId = null;
        username = null;
        isLogin = false;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
