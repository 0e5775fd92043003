package com.melvilia.gamesdk.openapi;

/**
 * Receives login success, login failure with code and message, and logout.
 */
public interface OnLoginCallback {
    void onLoginSuccess(String result);

    void onLoginFailed(String code, String errMsg);

    void onLogOut(String result);
}
