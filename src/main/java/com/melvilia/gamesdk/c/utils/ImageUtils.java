/*
 * Writes a bitmap as a PNG into the shared Pictures folder and asks the media scanner to index it
 * so it shows in the gallery. It returns the new file, or null when the bitmap is null or the
 * write fails.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * 保存到相册（Pictures 目录），并通知媒体库
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The name is dy_ plus the current millisecond time, e.g. dy_1000.png; two saves in the
        // same millisecond use the same name.
        File file = new File(dir, "dy_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the media scan is skipped and null is returned.
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }
}
