/*
 * Keeps at most one progress dialog in a static field: showLoading dismisses the previous one
 * before showing a new one, and hideLoading dismisses it and clears the reference.
 */
package com.melvilia.dyhelper.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class LoadingUtils {
    private static Dialog loading;

    public static void showLoading(Activity activity) {
        hideLoading();
        loading = ProgressDialog.show(activity, null, "加载中...");
    }

    public static void hideLoading() {
        try {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loading = null;
    }
}
