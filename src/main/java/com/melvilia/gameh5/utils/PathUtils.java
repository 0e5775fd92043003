/*
 * Gives the app-specific external Downloads directory as a path ending in "/", and holds the path
 * of the file currently being downloaded.
 */
package com.melvilia.gameh5.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {
    // 当前下载文件的绝对路径
    public static String SYSTEM_DOWNLOAD_FILEPATH;

    /**
     * @return 下载目录（以 / 结尾），DownloadManager 可直接写入
     */
    public static String getDownloadFilePath(Context context) {
        // This is an app-specific directory, so it is removed on uninstall; mkdirs creates it if
        // needed.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
