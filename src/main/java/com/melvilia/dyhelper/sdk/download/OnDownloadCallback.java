/*
 * Download events: onStarted on the caller's thread, then progress and a final onSuccess or
 * onFailure on the main thread.
 */
package com.melvilia.dyhelper.sdk.download;

import java.io.File;

public interface OnDownloadCallback {
    void onStarted();

    //progress 百分比，speed 字节/秒，writeSize 已下载字节，totalSize 总字节
    void onProgress(int progress, long speed, long writeSize, long totalSize);

    void onSuccess(File file);

    void onFailure(String code, String message);
}
