/*
 * Holds the Application passed to init so helpers without a Context can reach it; getApp returns
 * null before init.
 */
package com.melvilia.gamesdk.c.utils.utilcode.util;

import android.app.Application;

/**
 * 全局 Application，供不带 Context 的工具类使用
 */
public final class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
