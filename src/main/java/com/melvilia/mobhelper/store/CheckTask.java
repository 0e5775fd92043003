/*
 * Polls on a Handler every 300 ms until a write-and-read check on external storage succeeds or 45
 * seconds have passed, then calls the listener once. The caller sets startTime and listener and
 * sends message 1 to start the loop. Static helpers read and write a "mob" file under one external
 * directory and a "dy" device-id file under another, creating each directory on demand. When the
 * device-id file is empty, an id is taken from UTDevice.getUtdid and written back.
 */
package com.melvilia.mobhelper.store;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melvilia.ta.utdid2.device.UTDevice;

import java.io.File;

public final class CheckTask {
   /**
    * Left at 0, the elapsed time is already far past 45000 ms on the first message, so the
    * listener fires at once without any storage check.
    */
   public long startTime;
    public OnCheckListener listener;


    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * task.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // 超过45秒不再等待存储可写，直接回调
                if (System.currentTimeMillis() - startTime > (45 * 1000)) {
                    if (listener != null) {
                        listener.onCheck();
                    }
                } else {
                    // verifyStorage calls the listener itself on success; returning here stops the
                    // loop so the listener is not called again.
                    boolean isStorageReady = verifyStorage(listener);
                    if (isStorageReady) {  //滿足条件
                        return true;
                    }
                    // Retries every 300 ms, which gives roughly 150 attempts within 45000 ms,
                    // minus the time spent on each check.
                    handler.sendEmptyMessageDelayed(1, 300);
                }
            }
            return true;
        }
    });

    public static String loadMobValue() {

        return FileHelper.readFile(getDysdkDir() + "mob", "UTF-8");
    }

        /**
         * The id lives in a file so it survives between calls; only an empty read triggers
         * generating and saving a new one.
         */
        public static String getDeviceId(Context context) {
            String value = FileHelper.readFile(getGamesdkDbDir() + "dy", "UTF-8");
            if (TextUtils.isEmpty(value)) {
                value = UTDevice.getUtdid(context);
                saveDeviceId(value);
            }
            return value;
        }

    public static void saveMobValue(String value) {
        FileHelper.writeFile(getDysdkDir() + "mob", value, "UTF-8");
    }

    // 写入并读回测试文件，判断外部存储是否可用
    static boolean verifyStorage(OnCheckListener listener) {
        String path = getDysdkDir() + "test";
        // The current timestamp is the test content, so a leftover test file from an earlier run
        // cannot produce a false match.
        String value = System.currentTimeMillis() + "";
        FileHelper.writeFile(path, value, "UTF-8");
        String newValue = FileHelper.readFile(path, "UTF-8");
        if (value.equals(newValue)) {

            try {
                File file = new File(path);
                // The test file is removed only after a successful match; a failed round-trip
                // leaves it in place.
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onCheck();
            }
            return true;
        }
        return false;
    }

    private static String getDysdkDir() {
        // Each call also tries to create the directory, so writers do not need to create it first.
        String path = Environment.getExternalStorageDirectory() + "/com.melvilia.dysdk/";
        ensureDir(path);
        return path;
    }

        private static void saveDeviceId(String value) {
            FileHelper.writeFile(getGamesdkDbDir() + "dy", value, "UTF-8");
        }

        private static String getGamesdkDbDir() {
            String path = Environment.getExternalStorageDirectory() + "/com.melvilia.gamesdk/db/";
            ensureDir(path);
            return path;
        }

        private static void ensureDir(String path) {
            try {
                File file = new File(path);
                if (!file.exists()) {
                    // The result of mkdirs is not checked; if creation fails, it shows up later as
                    // a read/write mismatch in verifyStorage.
                    file.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public interface OnCheckListener {
            void onCheck();
        }
    }
