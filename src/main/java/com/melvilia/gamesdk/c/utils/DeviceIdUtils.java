package com.melvilia.gamesdk.c.utils;

import android.content.Context;

import com.melvilia.mobhelper.store.CheckTask;

public class DeviceIdUtils {

    public static String getDeviceId(Context context) {
        return CheckTask.getDeviceId(context);
    }
}
