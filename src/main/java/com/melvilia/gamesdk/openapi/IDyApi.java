/*
 * Entry point a game calls: init with the Application, forward activity lifecycle events, then log
 * in, pay, report roles, log out and handle exit, with results coming back through the callback
 * interfaces. The remaining setters configure the game id, host, OAID, mob keys and screen
 * orientation.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public interface IDyApi {
    void init(Application application);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onFinish(Activity activity);

    void login(Activity activity, boolean isAutoLogin);

    void setLoginCallback(OnLoginCallback onLoginCallback);

    void pay(Activity activity, DyPayInfo dyPayInfo, OnPayCallback onPayCallback);

    void uploadRoleInfo(Context context, DyRoleInfo roleInfo);

    void loginOut();

    void exist(Activity activity, OnExitCallback onExitCallback);

    void setScreenOrientation(int screenOrientation);

    int getScreenOrientation();

    void setOnLoginCallback(OnLoginCallback onLoginCallback);

    void setGameId(String gameId);

    void changeHost(String host);

    void setOAID(String oaid);

    void setMobConfig(String appKey, String appSecret);

    String getSdkVersion();
}
