/*
 * Groups app-level helpers used by the H5 game shell. These helpers tag the game URL with device
 * id, channel and version code, check that a downloaded APK is complete, and launch the installer,
 * the browser, the app settings page or a QQ chat. They also render a view to a bitmap and save a
 * bitmap to the gallery. Each method stands alone and keeps no state.
 */
package com.melvilia.gameh5.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.ImageUtils;
import com.melvilia.gamesdk.c.utils.PageJumpUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.utilcode.util.Utils;
import com.melvilia.mobhelper.store.CheckTask;

import java.io.File;
import java.util.zip.ZipFile;

public class CommonUtils {

    /**
     * 游戏地址拼上设备id、渠道和版本号
     */
    public static String getUrlWithParams(String url) {
        // The application context comes from Utils, so callers need not pass one.
        Context context = Utils.getApp();
        int version = 0;
        try {
            // If the lookup throws, the version stays 0 and is still appended.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("device_id", CheckTask.getDeviceId(context))
                .appendQueryParameter("channel", ChannelUtil.getMelviLiaSdkChannel(context))
                .appendQueryParameter("version", String.valueOf(version))
                .build().toString();
    }

    /**
     * 下载完整的 apk 是一个带 AndroidManifest.xml 的 zip，未下完的打不开
     */
    public static boolean isApkOk(String path) {
        // A null path or a path that is not a regular file returns false without trying to open
        // it.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // A truncated download fails to open as a zip and throws, so the method returns false;
        // try-with-resources closes the file either way.
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the call work from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void openBrowser(Context context, String url) {
        PageJumpUtils.jump(context, url);
    }

    public static void launchAppDetailsSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 打开 QQ 与客服聊天
    public static void startQQKeFuCRM(Context context, String qq) {
        try {
            // The qq value is inserted into the URI as-is; if no app handles this scheme,
            // startActivity throws and the toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("请先安装QQ！");
        }
    }

    public static Bitmap createBitmap(View view) {
        // Width and height are raised to at least 1 because createBitmap rejects zero, e.g. for a
        // view not yet laid out, which then gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // Draws the view's current state into the bitmap synchronously on the calling thread.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // 存入系统相册
    public static void saveBitmapGallery(Context context, Bitmap bitmap) {
        ImageUtils.saveBitmap(context, bitmap);
    }
}
