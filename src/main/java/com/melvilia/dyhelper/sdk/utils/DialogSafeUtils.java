/*
 * Shows a dialog only while its activity is neither finishing nor destroyed; otherwise nothing
 * happens, so no window is attached to a dead activity.
 */
package com.melvilia.dyhelper.sdk.utils;

import android.app.Activity;
import android.app.Dialog;

public class DialogSafeUtils {
    //页面已关闭时不弹窗
    public static void showDialogSafely(Activity activity, Dialog dialog) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog.show();
    }
}
