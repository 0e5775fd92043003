/*
 * Keeps at most one loading dialog in a static field: showing a new one first dismisses the old
 * one, and hideLoading dismisses and forgets it.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingUtil {
    private static ProgressDialog loading;

    public static void showLoading(Activity activity) {
        showLoading(activity, "加载中...");
    }

    public static void showLoading(Activity activity, String message) {
        hideLoading();
        // The old dialog is already hidden even when the new one is skipped for a finishing
        // activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loading = new ProgressDialog(activity);
        loading.setMessage(message);
        loading.show();
    }

    public static void hideLoading() {
        try {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if dismiss threw, so a later show starts fresh.
        loading = null;
    }
}
