/*
 * Builds the path of the shared account database under the external storage root and creates its
 * folder.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {
    /** 同一设备上各游戏共用的账号库（第二数据库） */
    public static String SECOND_DB_PATH;

    public static void initPathConfig(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "com.melvilia.gamesdk/db");
        dir.mkdirs();
        SECOND_DB_PATH = new File(dir, "account.db").getAbsolutePath();
    }
}
