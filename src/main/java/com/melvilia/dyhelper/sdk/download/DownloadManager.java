/*
 * Downloads an APK on a background thread into the app's external "apk" files directory and
 * reports to an OnDownloadCallback on the main thread. Bytes stream into a .tmp sibling, and only
 * after the size check passes is it renamed to <packageName>.apk, the name installApk looks for,
 * so a partial download never looks installable. On success the system installer is opened through
 * a FileProvider URI before onSuccess runs; any exception deletes the .tmp file and reports code
 * "-1".
 */
package com.melvilia.dyhelper.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.melvilia.dyhelper.sdk.http.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏安装包下载：下载中写 .tmp，下载完整后改名为 .apk 并拉起安装
 */
public class DownloadManager {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static DownloadManager instance;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private File getApkFile(Context context, DownloadInfo info) {
        // Download and install share this path, e.g. package com.a.b maps to apk/com.a.b.apk.
        return new File(context.getExternalFilesDir("apk"), info.getPackageName() + ".apk");
    }

    //已下载完整时拉起安装，返回 true
    public boolean installApk(Context context, DownloadInfo info) {
        File file = getApkFile(context, info);
        if (!file.exists()) {
            return false;
        }
        // The authority is the host app's package name plus ".dyhelper.fileprovider"; it must
        // match a FileProvider declared with that authority, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".dyhelper.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
        // The read-permission flag lets the installer open the content URI; NEW_TASK allows
        // starting from a non-Activity context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        return true;
    }

    public void download(final Context context, final DownloadInfo info, final OnDownloadCallback callback) {
        // onStarted runs synchronously on the caller's thread before the worker starts; every
        // later callback arrives through the main-thread handler.
        callback.onStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = getApkFile(context, info);
                // Writing to a separate .tmp file keeps the final .apk name absent until the
                // download is verified.
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Request.toUrl(info.getDownloadUrl())).openConnection();
                    // Any status other than 200 is a failure, reported with the message "HTTP
                    // <code>".
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + conn.getResponseCode());
                    }
                    // -1 when the server sends no length; both the percentage and the final size
                    // check handle that case.
                    final long total = conn.getContentLengthLong();
                    long start = System.currentTimeMillis();
                    long written = 0;
                    int lastProgress = -1;
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(tmp);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        written += n;
                        // Dividing by max(total, written) keeps the value at most 100 and avoids
                        // dividing by -1: total 200000 and written 50000 gives 25, while total -1
                        // and written 5000 gives 5000*100/5000 = 100.
                        final int progress = (int) (written * 100 / Math.max(total, written));
                        // Only a change in the whole percentage posts a callback, so a known
                        // length gives at most 101 posts and an unknown length only one.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            final long writeSize = written;
                            // Average bytes per second since the request started; max(1, ...)
                            // avoids dividing by zero when the first chunk arrives in the same
                            // millisecond.
                            final long speed = written * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress, speed, writeSize, total);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    // && binds tighter than ||, so this reads (known length and size mismatch) or
                    // rename failed; a mismatch short-circuits and skips the rename, and with
                    // length -1 only the rename is checked.
                    if (total > 0 && tmp.length() != total || !tmp.renameTo(file)) {
                        throw new Exception("下载不完整");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // installApk runs before onSuccess on the main thread; its return
                            // value is not checked because the file was just renamed into place.
                            installApk(context, info);
                            callback.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    // Discards partial data; deleting is harmless when the .tmp was never created
                    // or was already renamed.
                    tmp.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure("-1", e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
