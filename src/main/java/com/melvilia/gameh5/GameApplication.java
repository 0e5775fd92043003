/*
 * At process start, initializes the game SDK, then reads the manifest meta-data and passes
 * DYID_APPID and DYID_APPKEY to the ad helper SDK.
 */
package com.melvilia.gameh5;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melvilia.dyhelper.open.DyAdHelper;
import com.melvilia.gamesdk.openapi.DyApiImpl;

/**
 * 应用入口：初始化游戏 SDK 和广告助手 SDK（DyId 的 id/key 取自 manifest 的 meta-data）
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DyApiImpl.getDyApi().init(this);
        Bundle meta = new Bundle();
        try {
            // If the lookup throws, the empty Bundle above stays in place and both keys come
            // through as null.
            meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DyAdHelper.getApi().init(this, meta.getString("DYID_APPID"), meta.getString("DYID_APPKEY"));
    }
}
